// Stand-in for the ad service's ad notifier (impression/show tracking, not rebuilt, no network):
// counts what happens to one shown ad and builds its impression figures from the load result.
package com.drabenex.xmediator.core.domain.tracking

import android.os.SystemClock
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.banner.impressiontracking.WaterfallResultProvider
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import java.util.concurrent.CopyOnWriteArrayList

class AdNotifier(
    val adType: AdType,
    private val resultProvider: WaterfallResultProvider,
    private val notifierService: NotifierService,
    private val opportunityTracker: AdOpportunityTrackerRef?,
) {
    /** The impression figures of one impression: network, eCPM and revenue (eCPM / 1000). */
    class ProviderImpression(val networkName: String, val ecpm: Float, val revenue: Double)

    /** Measures how long the ad stays displayed. */
    class DisplayTracker {
        var startedAt: Long? = null
            private set
        var displayedMillis: Long = 0
            private set

        fun start() {
            startedAt = SystemClock.uptimeMillis()
        }

        fun stop() {
            startedAt?.let { displayedMillis += SystemClock.uptimeMillis() - it }
            startedAt = null
        }
    }

    /** Uptime clock of the show timestamps. */
    object Clock {
        fun uptimeMillis(): Long = SystemClock.uptimeMillis()
    }

    val clock = Clock
    val displayTracker = DisplayTracker()
    var perceivedLoadMillis: Long? = null
    var showTime: Long = 0
    var adSpace: String? = null
        private set
    val events: MutableList<String> = CopyOnWriteArrayList()

    fun setAdSpace(adSpace: String?) {
        this.adSpace = adSpace
    }

    fun updateAdSpace(adSpace: String?) {
        this.adSpace = adSpace
    }

    fun notifyShowAttempt(adSpace: String?) {
        this.adSpace = adSpace
        opportunityTracker?.opportunity(adSpace)
        events += "ShowAttempt"
    }

    fun notifyImpression(info: AdapterImpressionInfo?): ProviderImpression? {
        val result = resultProvider.result()
        val winner = result.winningInstance() ?: return null
        val ecpm = info?.ecpm ?: winner.ecpm ?: 0f
        events += "Impression"
        notifierService.notifyViewerEvent(ViewerEvent.Type.Impression, result)
        return ProviderImpression(winner.adNetworkName, ecpm, ecpm / 1000.0)
    }

    fun notifyShowError(error: ShowError) {
        events += "ShowError: $error"
    }

    fun notifyShowFailed(reason: Any) {
        events += "ShowFailed: $reason"
    }

    fun notifyShowFailure(reason: Any) = notifyShowFailed(reason)
}

/** What an AdNotifier reports ad opportunities to. */
fun interface AdOpportunityTrackerRef {
    fun opportunity(adSpace: String?)
}
