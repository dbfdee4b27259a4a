/*
 * Debug request listing the targeted A/B groups; excludeEps defaults to false.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain

internal data class Debugging(
    val excludeEps: Boolean = false,
    val targetedABs: List<TargetAB>
)
