/*
 * Gson model of one A/B test: id, name, the user_group value and its list of groups.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName

data class ABTestDTO(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("user_group")
    val userGroup: String,
    @SerializedName("groups")
    val groups: List<ABGroupDTO>
)
