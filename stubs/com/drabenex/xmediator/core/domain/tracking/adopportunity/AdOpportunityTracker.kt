// Stand-in for the ad service's ad-opportunity tracker (not rebuilt): records each ad opportunity
// of one ad in the event tracker.
package com.drabenex.xmediator.core.domain.tracking.adopportunity

import com.drabenex.xmediator.core.domain.tracking.tracker.EventTrackerService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class AdOpportunityTracker(
    private val uuid: String,
    private val placementId: String,
    private val adType: AdType,
    private val tracker: EventTrackerService,
) {
    fun track(adSpace: String?) {
        tracker.events += "AdOpportunity(type=$adType, placement=$placementId, uuid=$uuid, adSpace=$adSpace)"
    }
}
