/*
 * Loads app info into a state holder as soon as it is built, and turns share clicks into share
 * payloads built from the current state. Both jobs run in one scope, so onCleared stops them
 * together.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

import com.drabenex.xmediator.core.utils.AppDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain.ShareAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class AppInfoViewModel(
    private val getAppInfo: GetAppInfo,
    private val coroutineScope: CoroutineScope = CoroutineScope(AppDispatchers().main)
) : AppInfoContract {

    /**
     * Starts at the placeholder, so collectors have a value before the load emits.
     */
    private val appInfoState = MutableStateFlow(AppInfoUI.noData())
    override val appInfoUI: Flow<AppInfoUI> = appInfoState
    /**
     * Has no replay, so a payload emitted while nobody collects is dropped.
     */
    private val shareEvents = MutableSharedFlow<ShareAppInfo>()
    override val shareAppInfo: Flow<ShareAppInfo> = shareEvents.asSharedFlow()

    init {
        coroutineScope.launch {
            // Each loaded value replaces the state, so only the latest is kept.
            getAppInfo.execute().collect { appInfoState.value = it }
        }
    }

    override fun onCleared() {
        coroutineScope.cancel()
    }

    override fun onShareClicked() {
        coroutineScope.launch {
            // If loading has not produced a value yet, the payload is built from the placeholder.
            shareEvents.emit(ShareAppInfo.from(appInfoState.value))
        }
    }
}
