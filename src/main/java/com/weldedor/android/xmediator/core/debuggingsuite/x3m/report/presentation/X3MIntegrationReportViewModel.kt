/*
 * Drives the integration report. On construction it collects network info from GetNetworksInfo
 * into a state flow. On a share click it builds a ShareInfo from the latest state and emits it as
 * an event. All work runs in one coroutine scope, and onCleared cancels it, after which no further
 * updates or shares happen.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation

import com.drabenex.xmediator.core.utils.AppDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action.GetNetworksInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class X3MIntegrationReportViewModel(
    private val getNetworksInfo: GetNetworksInfo,
    private val coroutineScope: CoroutineScope = CoroutineScope(AppDispatchers().main),
) : IntegrationReportContract {

    /**
     * Holds not-initialized until the collection started in init delivers its first value.
     */
    private val networkInfoState = MutableStateFlow<NetworkInfo>(NetworkInfo.SdkNotInitialized)
    override val networkInfo: StateFlow<NetworkInfo> = networkInfoState

    /**
     * Has no replay, so a share emitted while nothing collects is dropped rather than delivered
     * later.
     */
    private val shareInfoEvents = MutableSharedFlow<ShareInfo>()
    override val shareInfo: SharedFlow<ShareInfo> = shareInfoEvents.asSharedFlow()

    init {
        this.coroutineScope.launch { getNetworksInfo.execute().collect(::updateNetworkInfo) }
    }

    private suspend fun updateNetworkInfo(info: NetworkInfo) {
        networkInfoState.value = info
    }

    override fun onCleared() {
        coroutineScope.cancel()
    }

    override fun onShareClicked() {
        coroutineScope.launch {
            val result = ShareInfo.from(networkInfoState.value)
            shareInfoEvents.emit(result)
        }
    }
}
