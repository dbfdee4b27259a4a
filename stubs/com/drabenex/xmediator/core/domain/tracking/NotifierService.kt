// Stand-in for the ad service's per-ad notifier service (tracking and debugging-suite events, not
// rebuilt, no network): hands the events one ad (placement, type, uuid) goes through to the
// debugging suite's event viewer.
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuiteDependencies

class NotifierService(val placementId: String, val adType: AdType, val uuid: String) {

    /** The ad the events are about: its uuid. */
    val eventSource: String get() = uuid

    internal val eventPayloadFactory = EventPayloadFactory(placementId, adType, DependencyContainer.sessionParamsRepository.value)

    @Volatile
    var currentAd: Any? = null
        private set

    /** An event of this ad for the event viewer; lifecycleId defaults to the payload's load. */
    internal fun notifyViewerEvent(source: String, lifecycleId: String?, type: ViewerEvent.Type, payload: EventPayload) {
        DebuggingSuiteDependencies.recordViewerEvent(source, lifecycleId ?: payload.loadResult?.lifecycle?.id, type, payload)
    }

    /** A load that found an ad: the viewer's matched request, with the network that filled it. */
    fun notifyLoaded(uuid: String, loadResult: InternalLoadResult) {
        currentAd = loadResult
        notifyViewerEvent(uuid, null, ViewerEvent.Type.MatchedRequest, eventPayloadFactory.build(loadResult = loadResult))
    }

    /** An event of the loaded ad (impression, reward, close), carrying its load result. */
    fun notifyViewerEvent(type: ViewerEvent.Type, loadResult: InternalLoadResult) =
        notifyViewerEvent(eventSource, null, type, eventPayloadFactory.build(loadResult = loadResult))

    fun setCurrentAd(ad: Any?) {
        currentAd = ad
    }
}
