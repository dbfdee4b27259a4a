// Stand-in for the SDK's ImpressionData entity (not in the tree): what an ad impression reports to
// the impression listeners (network, placement, ad space and revenue in USD).
package com.drabenex.xmediator.core.api.entities

import com.drabenex.xmediator.core.domain.tracking.AdNotifier

data class ImpressionData(
    val placementId: String,
    val adSpace: String?,
    val adNetwork: String,
    val revenue: Double,
) {
    companion object {
        /**
         * The impression the ad notifier recorded for the winning network, as listeners get it;
         * null when it recorded none.
         */
        @Suppress("UNUSED_PARAMETER")
        fun from(
            impression: AdNotifier.ProviderImpression?,
            loadResult: LoadResult,
            waterfallId: String,
            adSpace: String?,
            placementId: String,
        ): ImpressionData? = impression?.let {
            ImpressionData(placementId = placementId, adSpace = adSpace, adNetwork = it.networkName, revenue = it.revenue)
        }
    }
}
