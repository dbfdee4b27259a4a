/*
 * Main menu contract: flows for the selected network and tool visibility, plus finish and cleanup
 * actions.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import kotlinx.coroutines.flow.Flow

internal interface MainMenuContract {
    val selectedNetwork: Flow<String?>
    val showTestingTools: Flow<Boolean>

    fun onFinishTestClicked()
    fun onCleared()
}
