/*
 * Gson model of one A/B test group: its name, its percent and its list of mediator names.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName

data class ABGroupDTO(
    @SerializedName("name")
    val name: String,
    @SerializedName("percent")
    val percent: Int,
    @SerializedName("mediators")
    val mediators: List<String>
)
