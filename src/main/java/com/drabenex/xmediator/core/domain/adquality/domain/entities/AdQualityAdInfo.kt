package com.drabenex.xmediator.core.domain.adquality.domain.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Wrapper object that contains the necessary info to identify the blocked ad
 *
 * @property ad An instance that represents the blocked ad
 * @property adUnitId The adUnitId of the blocked ad
 * @property adType The adType of the blocked ad
 * @property mediation The mediation of the blocked ad
 */
class AdQualityAdInfo(val ad: Any?, val adUnitId: String, val adType: AdType, val mediation: AdQualityMediation) {
    /**
     * The ad instance is left out, so logging this never prints the raw ad object.
     */
    override fun toString(): String = "AdQualityAdInfo(adUnitId=$adUnitId, adType=$adType, mediation=$mediation)"
}
