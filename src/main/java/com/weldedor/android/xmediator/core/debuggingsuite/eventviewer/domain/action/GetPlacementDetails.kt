/*
 * Streams the details for one placement id and attaches the placement's name to every details
 * entry each time the repository emits a new list.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EnrichedPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetPlacementDetails(
    private val eventViewerRepository: EventViewerRepository,
    private val placementRepository: PlacementRepository,
) {
    fun execute(placementId: String): Flow<List<EnrichedPlacementDetails>> =
        eventViewerRepository.getPlacementDetails(placementId).map { detailsList ->
            detailsList.map { details ->
                val placementName = runCatching { placementRepository.get(details.placementId)?.name }.getOrNull()
                EnrichedPlacementDetails(
                    placementDetails = details,
                    placementName = placementName,
                )
            }
        }
}
