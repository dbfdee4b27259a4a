/*
 * Satisfies the main menu contract with no backing logic: its flows hold null and false and never
 * change, and both actions do nothing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

internal class MainMenuNotInitialized : MainMenuContract {

    override val selectedNetwork: Flow<String?> = MutableStateFlow(null)
    override val showTestingTools: Flow<Boolean> = MutableStateFlow(false)

    override fun onFinishTestClicked() {
        // no-op implementation
    }

    override fun onCleared() {
        // no-op implementation
    }
}
