/*
 * Fallback implementation that emits one placeholder state and no share payloads, so share clicks
 * and teardown have no effect.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain.ShareAppInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

class AppInfoNotInitialized : AppInfoContract {

    override val appInfoUI = flowOf(AppInfoUI.noData())
    /**
     * Completes at once, so collectors receive nothing to share.
     */
    override val shareAppInfo: Flow<ShareAppInfo> = emptyFlow()

    override fun onShareClicked() {
        // no-op
    }

    override fun onCleared() {
        // no-op
    }
}
