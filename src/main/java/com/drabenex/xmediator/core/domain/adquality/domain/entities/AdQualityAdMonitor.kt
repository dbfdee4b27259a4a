package com.drabenex.xmediator.core.domain.adquality.domain.entities

/**
 * Watches one ad for the ad-quality service: [start] wraps the ad's listener (returning the
 * listener to give the network), [canShow] tells whether the ad was not blocked.
 */
interface AdQualityAdMonitor {
    /**
     * The returned listener, not adListener, is the one to give the network.
     */
    fun start(adListener: Any, monitorListener: AdQualityAdMonitorListener): Any
    fun canShow(): Boolean
}
