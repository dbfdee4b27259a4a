// Stand-in for the ad service's capping DecisionEngine (not rebuilt): evaluates the configuration's
// capping rules against the impressions counted so far.
package com.drabenex.xmediator.core.domain.capping.domain.engine

import com.drabenex.xmediator.core.domain.core.SystemTimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class DecisionEngine(
    private val rules: () -> List<InitConfiguration.CappingRule>,
    private val timeProvider: TimeProvider = SystemTimeProvider(),
) {
    /** The ids of the rules that cap the ad space; empty when it may be shown. */
    class Decision(val reasons: List<String>)

    private class Impression(val adType: AdType, val adSpace: String?, val time: Long)

    private val impressions = mutableListOf<Impression>()

    @Synchronized
    fun evaluate(adType: AdType, adSpace: String?): Decision {
        val now = timeProvider.now()
        val reasons = rules()
            .filter { (it.adType == null || it.adType == adType) && (it.adSpace == null || it.adSpace == adSpace) }
            .filter { rule ->
                impressions.count {
                    (rule.adType == null || it.adType == rule.adType) &&
                        (rule.adSpace == null || it.adSpace == rule.adSpace) &&
                        now - it.time < rule.periodMillis
                } >= rule.maxImpressions
            }
            .map { it.id }
        return Decision(reasons)
    }

    @Synchronized
    fun registerImpression(adType: AdType, adSpace: String?) {
        impressions += Impression(adType, adSpace, timeProvider.now())
    }
}
