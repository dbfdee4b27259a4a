/*
 * Pairs a display title with the action run when that tool is chosen.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation

data class IntegrationTool(
    val title: String,
    val action: () -> Unit
)
