/*
 * Abstracts building a RefreshTimer from a coroutine context, task name, uuid and a StateFlow of
 * the view's shown state.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.banner.AdShownState
import com.drabenex.xmediator.core.domain.banner.RefreshTimer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.StateFlow

internal interface RefreshTimerFactory {
    fun create(
        coroutineContext: CoroutineContext,
        taskName: String,
        uuid: String,
        viewVisibilityStateFlow: StateFlow<AdShownState>
    ): RefreshTimer
}
