// Stand-in for the configuration the ad service's server sends at initialization (not rebuilt, and
// no network here): the network mapping, each placement's waterfall and the capping rules. Empty
// until the app or a test sets DependencyContainer.configuration.
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.repositories.MediationNetworkMappingSerializable

class InitConfiguration(
    val networkMapping: MediationNetworkMappingSerializable? = null,
    val networkParams: Map<String, Map<String, Any>> = emptyMap(),
    val waterfalls: Map<String, List<Instance>> = emptyMap(),
    val cappingRules: List<CappingRule> = emptyList(),
) {
    /** One waterfall step: which network, its instance id, the instance params and the eCPM it bids. */
    class Instance(
        val networkName: String,
        val iid: String,
        val ecpm: Float,
        val params: Map<String, Any> = emptyMap(),
    )

    /** At most [maxImpressions] impressions of [adType] (in [adSpace], when given) per [periodMillis]. */
    class CappingRule(
        val id: String,
        val adType: AdType?,
        val adSpace: String?,
        val maxImpressions: Int,
        val periodMillis: Long,
    )
}
