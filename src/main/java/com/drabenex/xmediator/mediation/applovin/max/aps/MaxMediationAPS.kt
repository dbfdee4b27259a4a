/*
 * Holds the latest Amazon APS outcome for each slot ID until an adapter claims it. Both setters
 * store a pair tagged as error or response in a concurrent map, and popResponseFor removes and
 * returns that pair, so each stored value is read at most once.
 */
package com.drabenex.xmediator.mediation.applovin.max.aps

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.apsCategory
import java.util.concurrent.ConcurrentHashMap

object MaxMediationAPS {
    private val responses = ConcurrentHashMap<String, Pair<String, Any>>()

    @JvmStatic
    fun setAdError(slotId: String, error: Any) {
        XMediatorLogger.info(Category.apsCategory) { "APS setAdError for slotId $slotId" }
        // A later call for the same slot replaces any earlier entry, whichever kind it was.
        responses[slotId] = "amazon_ad_error" to error
    }

    @JvmStatic
    fun setAdResponse(slotId: String, response: Any) {
        XMediatorLogger.info(Category.apsCategory) { "APS setAdResponse for slotId $slotId" }
        responses[slotId] = "amazon_ad_response" to response
    }

    internal fun popResponseFor(slotId: String): Pair<String, Any>? = responses.remove(slotId)
}
