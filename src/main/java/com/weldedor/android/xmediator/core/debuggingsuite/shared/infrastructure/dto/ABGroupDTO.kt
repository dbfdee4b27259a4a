package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import h2.c_2

/**
 * One group in an A/B test. percent is an integer share.
 */
data class ABGroupDTO(
    @c_2("name")
    val name: String,
    @c_2("percent")
    val percent: Int,
    @c_2("mediators")
    val mediators: List<String>
)
