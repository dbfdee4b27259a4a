// Stand-in for the ad service's event tracker (not rebuilt, no network): keeps the tracked
// purchase, app and ad-opportunity events in order, as the service would queue them for sending.
package com.drabenex.xmediator.core.domain.tracking.tracker

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.CopyOnWriteArrayList

class EventTrackerService {

    val events: MutableList<Any> = CopyOnWriteArrayList()

    fun track(purchaseEvent: PurchaseEvent) = record(purchaseEvent)

    fun track(appEvent: AppEvent) = record(appEvent)

    fun track(adOpportunityEvent: AdOpportunityEvent) = record(adOpportunityEvent)

    private fun record(event: Any) {
        events += event
        XMediatorLogger.debug(Category.default) { "Tracked event: $event" }
    }
}
