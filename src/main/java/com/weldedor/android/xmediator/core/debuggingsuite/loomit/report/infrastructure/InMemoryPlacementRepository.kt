/*
 * Keeps placements in an in-memory list that save only appends to and get searches by id.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Placement

internal class InMemoryPlacementRepository : PlacementRepository {
    private val placements = mutableListOf<Placement>()

    /**
     * Returns the earliest saved placement with this id, or null when none matches.
     */
    override fun get(id: String): Placement? = placements.find { it.id == id }

    override fun save(placements: List<Placement>) {
        this.placements.addAll(placements)
    }
}
