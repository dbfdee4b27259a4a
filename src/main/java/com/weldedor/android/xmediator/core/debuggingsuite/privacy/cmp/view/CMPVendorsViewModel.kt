/*
 * Mirrors the network consent stream into a state that a view can observe. On construction it
 * launches one coroutine on the given scope, which runs on the main dispatcher by default. That
 * coroutine collects GetNetworksConsent.execute() and copies each emission into mutableConsent,
 * which is exposed read-only as networksConsent. onCleared ends the collection by cancelling the
 * scope.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view

import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class CMPVendorsViewModel(
    private val getNetworksConsent: GetNetworksConsent,
    private val viewModelScope: CoroutineScope = CoroutineScope(AppDispatchers().main),
) {
    /**
     * Starts as NotAvailable, so observers get a value before the first emission; an equal value
     * emitted again is not re-delivered.
     */
    private val mutableConsent = MutableStateFlow<NetworksConsent>(NetworksConsent.NotAvailable)
    val networksConsent: Flow<NetworksConsent> = mutableConsent

    /**
     * If collection throws, this logs a warning; the collection then stops and the last value
     * stays in place.
     */
    private val exceptionHandler =
        CoroutineExceptionHandler { _, ex ->
            XMediatorLogger.warning(Category.debuggingSuite) {
                "CMPVendorsViewModel: ${ex.message} - ${ex.cause}"
            }
        }

    init {
        viewModelScope.launch(exceptionHandler) {
            getNetworksConsent.execute().collect {
                mutableConsent.value = it
            }
        }
    }

    /**
     * Cancels the whole scope, including one passed in by the caller, so nothing can launch on it
     * afterwards.
     */
    fun onCleared() {
        viewModelScope.cancel()
    }
}
