/*
 * Declares the app-info screen's inputs and outputs: a display-state stream, a share-payload
 * stream, a share trigger and teardown.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain.ShareAppInfo
import kotlinx.coroutines.flow.Flow

interface AppInfoContract {
    val appInfoUI: Flow<AppInfoUI>

    val shareAppInfo: Flow<ShareAppInfo>

    fun onShareClicked()

    fun onCleared()
}
