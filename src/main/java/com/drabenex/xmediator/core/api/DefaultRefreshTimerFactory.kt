/*
 * Builds refresh timers whose run condition is true only while the app is in foreground and the
 * banner view reports Shown; Banner's defaults use it for both the autoload and the autorefresh
 * timer.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.banner.AdShownState
import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.RefreshTimer
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlin.coroutines.CoroutineContext

class DefaultRefreshTimerFactory(private val appVisibilityState: AppVisibilityState = AppVisibilityState()) :
    RefreshTimerFactory {
    override fun create(
        coroutineContext: CoroutineContext,
        taskName: String,
        uuid: String,
        viewVisibilityStateFlow: StateFlow<AdShownState>
    ): RefreshTimer {
        // combine emits again whenever either flow changes, so sending the app to background turns
        // the flag false even while the view stays Shown.
        val visibilityFlow = combine(
            appVisibilityState.visibility,
            viewVisibilityStateFlow
        ) { x, y -> x == AppVisibility.Foreground && y == AdShownState.Shown }
        return RefreshTimer(coroutineContext, taskName, uuid, visibilityFlow)
    }
}
