/*
 * Stores one private boolean flag recording a request to open the integration test suite. It reads
 * false until enableIntegrationTestSuite sets it, and nothing here clears it.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

internal object LevelPlayAdapterPrefs {
    private fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences("x3m_levelplay_test_suite_prefs", Context.MODE_PRIVATE)

    fun isIntegrationTestSuiteEnabled(context: Context): Boolean {
        return getPrefs(context).getBoolean("x3m_integration_test_suite_flag", false)
    }

    fun enableIntegrationTestSuite(context: Context) {
        getPrefs(context).edit {
            putBoolean("x3m_integration_test_suite_flag", true)
        }
    }
}
