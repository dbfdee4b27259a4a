/*
 * Declares the event store for the event viewer: events are saved one at a time, and the reads
 * come back as flows that can update over time.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.PlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import kotlinx.coroutines.flow.Flow

internal interface EventViewerRepository {
    fun saveEvent(event: ViewerEvent)
    fun getPlacementsLatestEvents(): Flow<List<ViewerEvent>>
    fun getPlacementDetails(placementId: String): Flow<List<PlacementDetails>>
}
