/*
 * Three exclusive UI states: not yet loaded, switched off, or enabled with the service's versions
 * and a list of tool actions.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation

sealed class AdQualityUI {
    data object NotInitialized : AdQualityUI()

    data object Disabled : AdQualityUI()

    data class Enabled(
        val name: String,
        val sdkVersion: String,
        val adapterVersion: String,
        val integrationTools: List<IntegrationTool>
    ) : AdQualityUI()
}
