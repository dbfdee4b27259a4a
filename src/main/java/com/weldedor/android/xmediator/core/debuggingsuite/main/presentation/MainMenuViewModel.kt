/*
 * Backs the main menu with state fed from domain actions, running on a coroutine scope that
 * defaults to the IO dispatcher. On construction it starts collecting the selected network into
 * one state flow and queries the available tools once to set the other. Until those coroutines
 * run, observers see null and false. Finishing a test clears the selected network and then logs,
 * and onCleared cancels the scope, which ends the collection.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class MainMenuViewModel(
    private val getSelectedNetwork: GetSelectedNetwork,
    private val getAvailableTools: GetAvailableTools,
    private val clearSelectedNetwork: ClearSelectedNetwork,
    private val coroutineScope: CoroutineScope =
        CoroutineScope(context = AppDispatchers().io)
) : MainMenuContract {

    private val selectedNetworkState: MutableStateFlow<String?> =
        MutableStateFlow(null)
    override val selectedNetwork = selectedNetworkState

    private val showTestingToolsState: MutableStateFlow<Boolean> =
        MutableStateFlow(false)
    override val showTestingTools = showTestingToolsState

    init {
        coroutineScope.launch {
            getSelectedNetwork.executeAsFlow().collect {
                selectedNetworkState.value = it
            }
        }

        coroutineScope.launch {
            // This is evaluated only once at construction, so tools that become available later do
            // not change the flag.
            showTestingToolsState.value = getAvailableTools.execute().isNotEmpty()
        }
    }

    override fun onFinishTestClicked() {
        coroutineScope.launch {
            clearSelectedNetwork.execute()
            XMediatorLogger.info(Category.debuggingSuite) { "Menu - Stopped In-App Test" }
        }
    }

    override fun onCleared() {
        // After cancellation, later launches from onFinishTestClicked no longer run.
        coroutineScope.cancel()
    }
}
