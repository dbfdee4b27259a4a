package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import h2.c_2

/**
 * userGroup holds the name of the group assigned to this user.
 */
data class ABTestDTO(
    @c_2("id")
    val id: Int,
    @c_2("name")
    val name: String,
    @c_2("user_group")
    val userGroup: String,
    @c_2("groups")
    val groups: List<ABGroupDTO>
)
