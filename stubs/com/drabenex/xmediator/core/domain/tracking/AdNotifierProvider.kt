// Stand-in for the ad service's AdNotifierProvider (tracking, not rebuilt): makes the AdNotifier of
// each loaded ad of one placement.
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.impressiontracking.WaterfallResultProvider
import com.drabenex.xmediator.core.domain.tracking.adopportunity.AdOpportunityTracker
import com.drabenex.xmediator.core.domain.tracking.tracker.EventTrackerService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class AdNotifierProvider(
    private val adType: AdType,
    val notifierService: NotifierService,
    private val appVisibilityState: AppVisibilityState,
    private val tracking: EventTrackerService,
    private val opportunityTracker: AdOpportunityTracker,
) {
    fun create(provider: WaterfallResultProvider, parent: AdNotifier?): AdNotifier =
        AdNotifier(adType, provider, notifierService) { opportunityTracker.track(it) }

    fun notifierFor(provider: WaterfallResultProvider): AdNotifier = create(provider, null)
}
