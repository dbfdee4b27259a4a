/*
 * Drives the in-app network test screen. On creation it collects the testable networks, re-reads
 * the saved selection on each emission, and exposes them as NetworkUI rows with the saved one
 * flagged. Selecting a row saves that network, and stopping clears the saved one; both then emit
 * Navigation.Exit and log. All work runs in one scope, on the main dispatcher by default, with
 * failures swallowed; onCleared cancels that scope, after which no further work runs.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

internal class InAppNetworkTestingViewModel internal constructor(
    private val testableNetworks: GetTestableNetworks,
    private val selectedNetworkQuery: GetSelectedNetwork,
    private val saveNetworkAction: SaveSelectedNetwork,
    private val clearNetworkAction: ClearSelectedNetwork,
    private val coroutineScope: CoroutineScope = CoroutineScope(AppDispatchers().main),
) : InAppNetworkTestingContract {

    /**
     * Name of the saved network, refreshed before each list update so the mapping below compares
     * against the current value.
     */
    private var selectedNetwork: String? = null
    private val networksState = MutableStateFlow<List<NetworkStatus.Successful>>(emptyList())
    /**
     * A row is selected when its name, not its id, equals selectedNetwork; with saved "A" and
     * networks A and B, the rows get isSelected true and false.
     */
    override val networks = networksState.map { networks -> networks.map { NetworkUI(it.id, it.name, it.name == selectedNetwork) } }

    /**
     * Has no replay and no buffer: emit suspends until current collectors take the event, and an
     * event sent with no collector is dropped.
     */
    private val mutableNavigation = MutableSharedFlow<Navigation>()
    override val navigation: Flow<Navigation> = mutableNavigation

    // Failures in the launched coroutines are silently ignored.
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    init {
        coroutineScope.launch(exceptionHandler) {
            testableNetworks.execute().collect {
                selectedNetwork = selectedNetworkQuery.execute()
                networksState.value = it
            }
        }
    }

    public override fun onCleared() {
        coroutineScope.cancel()
    }

    override fun onNetworkSelected(position: Int) {
        coroutineScope.launch(exceptionHandler) {
            // position indexes the latest list; an out-of-range position throws inside the
            // coroutine, the handler swallows it, and nothing is saved or emitted.
            val selected = networksState.value[position]
            saveNetworkAction.execute(selected)
            mutableNavigation.emit(Navigation.Exit)
            XMediatorLogger.info(Category.debuggingSuite) { "In-App Network Test: Selected network $selected" }
        }
    }

    override fun stopTest() {
        coroutineScope.launch(exceptionHandler) {
            clearNetworkAction.execute()
            mutableNavigation.emit(Navigation.Exit)
            XMediatorLogger.info(Category.debuggingSuite) { "In-App Network Test: Stopped test" }
        }
    }
}
