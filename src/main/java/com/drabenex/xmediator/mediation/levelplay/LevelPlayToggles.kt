/*
 * Holds two process-wide flags that configure sets from init params. Before configure runs, debug
 * is off and autorefresh is on.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.content.Context

object LevelPlayToggles {
    private var debugEnabled = false
    private var autoRefreshEnabled = true

    val isDebugEnabled: Boolean get() = debugEnabled

    val isAutoRefreshEnabled: Boolean get() = autoRefreshEnabled

    internal fun configure(initParams: LevelPlayInitParams, context: Context) {
        // Debug is on when either the init param or the stored integration test suite preference
        // asks for it.
        debugEnabled = initParams.enableIntegrationTestSuite ||
            LevelPlayAdapterPrefs.isIntegrationTestSuiteEnabled(context)
        // Autorefresh is the inverse of invalidAdValidationDisabled.
        autoRefreshEnabled = !initParams.invalidAdValidationDisabled
    }
}
