// Stand-in for the ad service's viewability configuration (remote config, not rebuilt): how long a
// banner must be on screen to count an impression, per placement and network, with defaults when
// the server sent nothing.
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.waterfall.entities.result.MediationKey

class ViewabilityConfigurationService(
    private val overrides: () -> Map<String, ViewabilityConfiguration> = { emptyMap() },
) {
    /** An impression counts after [minimumDisplayMillis] on screen; [impressionCallbackEnabled] uses the network's callback instead. */
    data class ViewabilityConfiguration(
        val minimumDisplayMillis: Long = 1_000L,
        val impressionCallbackEnabled: Boolean = false,
    )

    fun configFor(placementId: String, mediationKey: MediationKey?, instanceId: String?, networkName: String?): ViewabilityConfiguration =
        networkName?.let { overrides()["$placementId/$it"] } ?: defaultConfigFor(placementId)

    fun defaultConfigFor(placementId: String): ViewabilityConfiguration =
        overrides()[placementId] ?: ViewabilityConfiguration()

    fun getConfiguration(placement: String, mediationKey: MediationKey?, adUnitId: String?, networkName: String?) =
        configFor(placement, mediationKey, adUnitId, networkName)

    fun getConfiguration(placement: String) = defaultConfigFor(placement)
}
