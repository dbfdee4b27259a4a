// Stand-in for the debugging suite's event-viewer ViewerEvent (debuggingsuite/eventviewer/domain,
// not in the tree): one ad event the event viewer lists - when, for which placement and ad, of
// which kind, with the load result or show details it carried. The SDK's ads report theirs
// through NotifierService.notifyViewerEvent.
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResultExtensions

data class ViewerEvent(
    val createdAt: Long,
    val sessionId: String,
    val placementId: String,
    val uuid: String?,
    val lifecycleId: String?,
    val type: Type,
    val adType: AdType,
    val loadResult: WaterfallResultExtensions?,
    val showDetails: ShowDetails?,
) {
    val timestamp: Long get() = createdAt

    enum class Type {
        Created,
        StartedBuffering,
        Loading,
        AdReceivedFromBuffer,
        MatchedRequest,
        UnmatchedRequest,
        FailedRequest,
        Impression,
        ImpressionError,
        Clicked,
        EarnedReward,
        Closed,
        Destroyed,
    }
}
