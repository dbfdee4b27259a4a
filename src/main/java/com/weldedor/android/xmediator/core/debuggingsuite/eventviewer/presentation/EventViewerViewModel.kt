/*
 * Keeps the latest debugging-suite events and exposes them as UI models. Construction starts
 * collecting GetLatestEvents in the scope. Each emission replaces the stored list, and
 * latestEvents maps that list through ViewerEventMapper for each collector. Collection errors are
 * logged by the handler and not rethrown. onCleared cancels the scope and ends collection.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EnrichedViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetLatestEvents
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventMapper
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.getDebuggingSuite
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class EventViewerViewModel(
    private val getLatestEvents: GetLatestEvents,
    private val coroutineScope: CoroutineScope = CoroutineScope(AppDispatchers().main),
    private val eventMapper: ViewerEventMapper
) {
    /**
     * Starts empty, so latestEvents first yields the mapped empty list before any event arrives.
     */
    private val eventsState = MutableStateFlow<List<EnrichedViewerEvent>>(emptyList())
    val latestEvents: Flow<List<ViewerEventUI>> = eventsState.map { events -> eventMapper.toUI(events) }

    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        XMediatorLogger.error(Category.getDebuggingSuite()) { "Error getting latest events: ${exception.message}" }
    }

    init {
        coroutineScope.launch(exceptionHandler) {
            // StateFlow drops a list equal to the current one, so repeated identical emissions are
            // not re-mapped.
            getLatestEvents.execute().collect { eventsState.value = it }
        }
    }

    /**
     * Cancels the whole scope, including one passed in by a caller, so anything else launched in
     * it stops too.
     */
    fun onCleared() {
        coroutineScope.cancel()
    }
}
