/*
 * Keeps every saved viewer event in one in-memory state flow and builds both read views from it,
 * so collectors get a new list each time an event is saved. Nothing is stored on disk or removed,
 * so the list only grows.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.PlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

internal class InMemoryEventViewerRepository : EventViewerRepository {
    private val events = MutableStateFlow(listOf<ViewerEvent>())

    override fun saveEvent(event: ViewerEvent) {
        // Assigning a new list, instead of changing the old one in place, is what makes the state
        // flow emit to its collectors.
        events.value += event
    }

    /**
     * The list is sorted newest first before distinctBy, which keeps the first match, so each
     * placement keeps only its latest event. Events of type StartedBuffering are dropped and never
     * appear here.
     */
    override fun getPlacementsLatestEvents(): Flow<List<ViewerEvent>> = events.map { list ->
        list
            .filterNot { it.type == ViewerEvent.Type.StartedBuffering }
            .sortedByDescending { it.timestamp }
            .distinctBy { it.placementId }
    }

    /**
     * Events are grouped by uuid, or by lifecycle ID when uuid is null. Events that have neither
     * all go into one shared group. Within each group, events are ordered newest first.
     */
    override fun getPlacementDetails(placementId: String): Flow<List<PlacementDetails>> = events.map { list ->
        list
            .filter { it.placementId == placementId }
            .groupBy { it.uuid ?: it.lifecycleId ?: "" }
            .map { events -> PlacementDetails(
                placementId = placementId,
                uuid = events.value.firstNotNullOfOrNull { it.uuid },
                lifecycleId = events.value.firstNotNullOfOrNull { it.lifecycleId },
                events = events.value.sortedByDescending { it.timestamp }
            )}
            .sortedByDescending { it.mostRecentEvent.timestamp }
    }
}
