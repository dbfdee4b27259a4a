/*
 * Loads the details for one placement and exposes them as mapped UI state, plus a stream of share
 * payloads. The constructor starts collecting the details flow in the given scope, and each
 * emission replaces detailsState, which feeds both events and onShareClicked. onCleared cancels
 * that scope, so after it no details arrive and share clicks launch nothing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EnrichedPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventDetailsShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.map

internal class EventViewerDetailViewModel(
    placementId: String,
    private val getPlacementDetails: GetPlacementDetails,
    private val coroutineScope: CoroutineScope = CoroutineScope(AppDispatchers().main),
    private val viewerEventMapper: ViewerEventMapper,
) {
    private val detailsState = MutableStateFlow<List<EnrichedPlacementDetails>>(emptyList())
    /**
     * Each collector runs the mapper on every state value, starting with the initial empty list.
     */
    val events: Flow<EventDetailsUI> = detailsState.map(viewerEventMapper::toDetails)

    /**
     * With no replay or buffer, a payload emitted while nobody collects shareInfo is dropped.
     */
    private val shareEvents = MutableSharedFlow<EventDetailsShareInfo>()
    val shareInfo: Flow<EventDetailsShareInfo> = shareEvents.asSharedFlow()
    /**
     * Only logs; a failed details collection is not restarted, so the state keeps its last value.
     */
    private val exceptionHandler =
        CoroutineExceptionHandler { _, exception ->
            XMediatorLogger.error(Category.debuggingSuite) { "EventViewerDetailViewModel error: ${exception.message}" }
        }

    init {
        coroutineScope.launch(exceptionHandler) {
            getPlacementDetails.execute(placementId)
                .collect { detailsState.value = it }
        }
    }

    /**
     * Cancels the scope even when the caller passed it in.
     */
    fun onCleared() {
        coroutineScope.cancel()
    }

    fun onShareClicked() {
        if (detailsState.value.isEmpty()) {
            XMediatorLogger.error(Category.debuggingSuite) { "EventViewerDetailViewModel error: No events found" }
            return
        }
        coroutineScope.launch(exceptionHandler) {
            // Joins the events of every details entry into one list, in entry order.
            val viewerEvents = detailsState.value.flatMap { it.placementDetails.events }
            shareEvents.emit(EventDetailsShareInfo.from(viewerEvents))
        }
    }
}
