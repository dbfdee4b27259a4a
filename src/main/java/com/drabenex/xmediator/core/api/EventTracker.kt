package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.domain.tracking.tracker.EventTrackerService

/**
 * This class manages events related to purchases, ad opportunities and various app events.
 */
class EventTracker internal constructor(private val tracker: EventTrackerService) {

    /**
     * Notify that a new purchase has been done with your app
     * @param purchaseEvent The [PurchaseEvent] information
     */
    fun track(purchaseEvent: PurchaseEvent) = tracker.track(purchaseEvent)

    /**
     * Notify that a new app milestone has been done
     * @param appEvent The [AppEvent] information
     */
    fun track(appEvent: AppEvent) = tracker.track(appEvent)

    /**
     * Notify that a new ad opportunity has occurred
     * @param adOpportunityEvent The [AdOpportunityEvent] information
     */
    fun track(adOpportunityEvent: AdOpportunityEvent) = tracker.track(adOpportunityEvent)
}
