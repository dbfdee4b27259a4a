/*
 * Exposes the forced A/B test and a loading flag as flows, plus lifecycle hooks and a suspending
 * reset by test id.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import kotlinx.coroutines.flow.Flow

internal interface LoomitMainMenuContract {
    val forcedAbTest: Flow<ForcedABTestUI?>
    val isLoading: Flow<Boolean>

    suspend fun resetABTest(abTestId: Int)
    fun onCleared()
    fun onResume()
}
