/*
 * Inert implementation of the main menu contract that emits no forced test and no loading. Every
 * call does nothing, so callers can use it before real setup.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class LoomitMainMenuNotInitialized : LoomitMainMenuContract {
    override val forcedAbTest: Flow<ForcedABTestUI?> = flowOf<ForcedABTestUI?>(null)
    override val isLoading: Flow<Boolean> = flowOf(false)

    override suspend fun resetABTest(abTestId: Int) = Unit

    override fun onCleared() = Unit

    override fun onResume() = Unit
}
