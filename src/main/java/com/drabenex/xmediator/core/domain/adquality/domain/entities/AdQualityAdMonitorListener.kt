package com.drabenex.xmediator.core.domain.adquality.domain.entities

/**
 *  A simple listener that should be implemented to listen to any ad blocked.
 *
 */
interface AdQualityAdMonitorListener {
    /**
     * Callback that is triggered every time an ad is blocked.
     *
     * @param ad An instance of [AdQualityAdInfo] with the details about the blocked ad
     */
    fun onAdBlocked(ad: AdQualityAdInfo) = onAdBlocked(ad, AdQualityAdBlockedInfo(reason = ""))

    /**
     * Callback that is triggered every time an ad is blocked.
     *
     * @param ad An instance of [AdQualityAdInfo] with the details about the blocked ad
     * @param blockedInfo [AdQualityAdBlockedInfo] instance with the extra and custom info related to this blocked event.
     */
    fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo)
}
