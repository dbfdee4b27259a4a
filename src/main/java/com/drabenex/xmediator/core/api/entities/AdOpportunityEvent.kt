/*
 * Describes an ad opportunity as an ad type plus an optional ad space; outside this module one can
 * only be made through the factories, since the constructor and both fields are internal.
 */
package com.drabenex.xmediator.core.api.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class AdOpportunityEvent internal constructor(
    internal val adType: AdType,
    internal val adSpace: String?,
) {
    override fun toString(): String {
        return "AdOpportunityEvent(adType=$adType, adSpace=$adSpace)"
    }

    companion object {
        @JvmStatic
        fun appOpen(adSpace: String?) =
            AdOpportunityEvent(AdType.APP_OPEN, adSpace)

        @JvmStatic
        fun interstitial(adSpace: String?) =
            AdOpportunityEvent(AdType.INTERSTITIAL, adSpace)

        @JvmStatic
        fun rewarded(adSpace: String?) =
            AdOpportunityEvent(AdType.REWARDED, adSpace)
    }
}
