package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.DebuggingSuiteInitResponse
import h2.c_2

/**
 * Wire shape of the init response. The JSON keys differ from the property names, for example "abs"
 * maps to abTests.
 */
data class DebuggingSuiteInitResponseDTO(
    @c_2("med_app_key")
    val appKey: String,
    @c_2("abs")
    val abTests: List<ABTestDTO>,
    @c_2("networks")
    val networks: Map<String, NetworkDTO>,
    @c_2("mediators")
    val mediators: List<MediatorDTO>,
    @c_2("placements")
    val placements: PlacementsDTO
) {
    /**
     * Converts every nested DTO into its domain model, keeping the order of the fields.
     */
    fun toDebuggingSuiteInitResponse(): DebuggingSuiteInitResponse =
        DebuggingSuiteInitResponse(
            appKey,
            abTests.toABTests(),
            networks.toNetworks(),
            mediators.toMediators(),
            placements.toPlacements()
        )
}
