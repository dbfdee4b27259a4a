/*
 * Serves the report when the SDK is not initialized: both callbacks do nothing, and no share
 * payload is ever emitted.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

internal class X3MIntegrationReportNotInitialized : IntegrationReportContract {
    override fun onShareClicked() = Unit
    override fun onCleared() = Unit
    /**
     * Emits the not-initialized state once and then completes, so collectors only ever see that
     * state.
     */
    override val networkInfo: Flow<NetworkInfo> = flowOf(NetworkInfo.SdkNotInitialized)
    override val shareInfo: Flow<ShareInfo> = emptyFlow()
}
