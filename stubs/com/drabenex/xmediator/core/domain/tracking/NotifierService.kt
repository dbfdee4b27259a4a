// Stand-in for the ad service's per-ad notifier service (tracking and debugging-suite events, not
// rebuilt, no network): records the events one ad (placement, type, uuid) goes through.
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuiteDependencies
import java.util.concurrent.CopyOnWriteArrayList

class NotifierService(val placementId: String, val adType: AdType, val uuid: String) {

    /** One recorded event: its kind, what it is about, and when. */
    class Event(val type: Any, val subject: Any?, val time: Long = System.currentTimeMillis())

    /** Builds the payload of a debugging-suite event: the ad's identity at this moment. */
    class EventPayloadFactory(private val service: NotifierService) {
        fun build(): Map<String, Any?> = mapOf(
            "placement_id" to service.placementId,
            "ad_type" to service.adType,
            "uuid" to service.uuid,
            "current_ad" to service.currentAd,
        )
    }

    val eventSource: String get() = "$adType:$placementId:$uuid"

    val eventPayloadFactory = EventPayloadFactory(this)

    val events: MutableList<Event> = CopyOnWriteArrayList()

    @Volatile
    var currentAd: Any? = null
        private set

    fun notifyViewerEvent(source: Any?, instance: Any?, type: Any, payload: Any?) {
        events += Event(type, payload ?: instance ?: source)
        // ...and for the debugging suite's event viewer.
        if (type is ViewerEvent.Type) {
            DebuggingSuiteDependencies.recordViewerEvent(placementId, adType, uuid, type, currentAd as? InternalLoadResult)
        }
    }

    fun notifyLoaded(uuid: String, loadResult: InternalLoadResult) {
        events += Event("Loaded", loadResult)
        currentAd = loadResult
    }

    fun setCurrentAd(ad: Any?) {
        currentAd = ad
    }
}
