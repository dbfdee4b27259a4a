// Stand-in for the ad service's banner impression notifier (not rebuilt): once the banner has been
// on screen for the configured time (or the network reported it, when it is impression aware),
// builds the impression from the AdNotifier and hands it to the listener.
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.domain.banner.AdShownState
import com.drabenex.xmediator.core.domain.banner.Viewable
import com.drabenex.xmediator.core.domain.tracking.AdNotifier
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.infrastructure.repositories.ViewabilityConfigurationService
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

fun interface ImpressionNotifierListener {
    fun notifyImpression(data: ImpressionData)
}

class ImpressionNotifier(
    private val uuid: String,
    private val loadResult: InternalLoadResult,
    private val notifier: AdNotifier,
    private val configuration: ViewabilityConfigurationService.ViewabilityConfiguration,
) {
    /** Waits for the minimum display time. */
    class Timer {
        internal var job: Job? = null
        fun isWaiting(): Boolean = job?.isActive == true
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    var adSpace: String? = null
    var timer: Timer? = null
        private set

    fun start(viewable: Viewable, listener: ImpressionNotifierListener, adSpace: String?, networkImpressionAware: Boolean) {
        this.adSpace = adSpace
        if (networkImpressionAware) return
        val created = Timer()
        timer = created
        created.job = scope.launch {
            viewable.beingShownFlow.collectLatest { state ->
                if (state == AdShownState.Shown) {
                    delay(configuration.minimumDisplayMillis)
                    notify(listener)
                    created.job?.cancel()
                }
            }
        }
    }

    private fun notify(listener: ImpressionNotifierListener) {
        notifier.updateAdSpace(adSpace)
        val impression = notifier.notifyImpression(null) ?: return
        listener.notifyImpression(
            ImpressionData(
                placementId = loadResult.placementId,
                adSpace = adSpace,
                adNetwork = impression.networkName,
                revenue = impression.revenue,
            )
        )
    }

    fun reset() {
        timer?.job?.cancel()
        timer = null
    }
}

fun interface ImpressionNotifierFactory {
    fun create(uuid: String, loadResult: InternalLoadResult, notifier: AdNotifier): ImpressionNotifier
}

class DefaultImpressionNotifierFactory(
    private val adTypeLogger: AdTypeLogger,
    private val viewabilityConfigurationService: ViewabilityConfigurationService,
) : ImpressionNotifierFactory {
    override fun create(uuid: String, loadResult: InternalLoadResult, notifier: AdNotifier): ImpressionNotifier =
        ImpressionNotifier(uuid, loadResult, notifier, viewabilityConfigurationService.defaultConfigFor(loadResult.placementId))
}
