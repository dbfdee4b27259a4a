// Stand-in for the SDK's Waterfall entity (the ad service's waterfall, not in the tree): the
// instances to try for a placement with the waterfall's settings, as the Loomit test mode builds
// it.
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.banner.BannerConfig
import com.drabenex.xmediator.core.domain.waterfall.entities.Placement
import com.drabenex.xmediator.core.domain.waterfall.entities.request.MediationInstance

class Waterfall(
    val id: String,
    val requestPlacement: Placement,
    val instances: List<MediationInstance>,
    val trackLoad: Int,
    val cacheTtlInSeconds: Long,
    val bannerConfig: BannerConfig,
    val bids: Map<String, List<Any>>,
    val requestToken: String?,
    val isSkipLoadEnabled: Boolean,
    val adapterOptions: WaterfallOptions,
    val inactiveSessionNoReuseAdTimeoutInSeconds: Long?,
)

/** Adapter options of a waterfall, as one flags value. */
data class WaterfallOptions(val flags: Int)

/** The demand provider an instance belongs to, by name. */
data class ProviderType(val name: String) {
    companion object {
        fun create(name: String) = ProviderType(name)
    }
}
