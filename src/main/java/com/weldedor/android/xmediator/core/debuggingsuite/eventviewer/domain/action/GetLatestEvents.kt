/*
 * Turns the repository's stream of latest per-placement events into events paired with their
 * placement names, re-mapping each list the repository emits.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EnrichedViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetLatestEvents(
    private val eventViewerRepository: EventViewerRepository,
    private val placementRepository: PlacementRepository,
) {
    fun execute(): Flow<List<EnrichedViewerEvent>> =
        eventViewerRepository.getPlacementsLatestEvents().map { events ->
            events.map { event ->
                val placementName = runCatching {
                    placementRepository.get(event.placementId)?.name
                }.getOrNull()
                EnrichedViewerEvent(event, placementName)
            }
        }
}
