/*
 * Gson model of the debugging suite init response, mapping JSON keys such as med_app_key and abs
 * to Kotlin names and converting itself into the domain model.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.DebuggingSuiteInitResponse
import com.google.gson.annotations.SerializedName

data class DebuggingSuiteInitResponseDTO(
    @SerializedName("med_app_key")
    val appKey: String,
    @SerializedName("abs")
    val abTests: List<ABTestDTO>,
    @SerializedName("networks")
    val networks: Map<String, NetworkDTO>,
    @SerializedName("mediators")
    val mediators: List<MediatorDTO>,
    @SerializedName("placements")
    val placements: PlacementsDTO
) {
    /**
     * Builds the domain object field by field with the toX mappers, keeping the constructor's
     * argument order.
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
