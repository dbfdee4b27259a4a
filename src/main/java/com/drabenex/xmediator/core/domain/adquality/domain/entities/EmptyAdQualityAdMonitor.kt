package com.drabenex.xmediator.core.domain.adquality.domain.entities

/**
 * The monitor when no ad-quality service is present: the ad's listener stays as it is and nothing
 * is blocked.
 */
class EmptyAdQualityAdMonitor : AdQualityAdMonitor {
    /**
     * Returns adListener itself, so monitorListener is never called here.
     */
    override fun start(adListener: Any, monitorListener: AdQualityAdMonitorListener): Any = adListener
    override fun canShow(): Boolean = true
}
