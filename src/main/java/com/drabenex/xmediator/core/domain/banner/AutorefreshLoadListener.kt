/*
 * Handles load callbacks from a banner adapter whose network keeps loading new ads after the first
 * one. Each successful load builds a fresh lifecycle and a result based on the stored load result,
 * logs it, reports it to the notifier service and hands the adapter and result to the banner.
 * Failures are only logged, so the banner keeps its current ad.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.tracking.NotifierService
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.domain.waterfall.InternalLoadResultFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level

/**
 * Listens to a banner adapter whose network refreshes the banner by itself: every new ad it loads
 * starts a new lifecycle and replaces the banner's current ad.
 */
class AutorefreshLoadListener(
    private val banner: Banner,
    private val adapter: BannerAdapter,
    private val loadResult: InternalLoadResult,
    private val adTypeLogger: AdTypeLogger,
    private val notifierService: NotifierService,
    private val adLifecycleFactory: AdLifecycleFactory,
    private val internalLoadResultFactory: InternalLoadResultFactory,
) : LoadableListener {

    override fun onLoaded(info: AdapterLoadInfo) {
        // Each refresh gets its own lifecycle, so its log id differs from the first load's, while
        // the stored load result is reused as the base for every refresh.
        val result = internalLoadResultFactory.create(adLifecycleFactory.create(), loadResult)
        adTypeLogger.log(Level.INFO) { "(lid:${result.lifecycle.id}) Banner refreshed by network - ${result.summary()}" }
        notifierService.notifyLoaded(banner.uuid, result)
        // The banner is told only after the load has been reported.
        banner.refreshBannerByNetwork(adapter, result)
    }

    override fun onFailedToLoad(adapterLoadError: AdapterLoadError) {
        adTypeLogger.log(Level.INFO) { "Banner refresh by network failed: $adapterLoadError" }
    }
}
