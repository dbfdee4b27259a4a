/*
 * Defines what a report screen consumes: network info to display, share payloads to send, and
 * callbacks for share clicks and teardown.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo
import kotlinx.coroutines.flow.Flow

internal interface IntegrationReportContract {
    fun onShareClicked()

    fun onCleared()

    val networkInfo: Flow<NetworkInfo>
    val shareInfo: Flow<ShareInfo>
}
