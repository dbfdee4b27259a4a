/*
 * Pairs an A/B test id with the group that is targeted for it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

internal data class TargetAB(
    val id: Int,
    val group: String
)
