/*
 * Forwards a banner adapter's show events to the banner's listener, logging most of them. A show
 * failure is converted to the public error, sent to the ad's notifier and then passed on. A
 * network impression is passed on first. Only when the load result says the network's impression
 * callback counts does the notifier record it with the banner's ad space. The banner listener then
 * gets impression data built from the notifier's reply.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.useImpressionCallback
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.mediation.errors.toShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.getExternalLoadResult
import com.drabenex.xmediator.core.infrastructure.repositories.ViewabilityConfigurationService
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import com.weldedor.android.xmediator.core.banner.BannerAd

/**
 * Passes a banner adapter's show events to the banner's listener; when the placement counts the
 * network's impression callback, a network impression is reported as the banner's impression.
 */
internal class BannerShowListener(
    private val banner: Banner,
    private val bannerAd: BannerAd,
    private val loadResult: InternalLoadResult,
    private val adTypeLogger: AdTypeLogger,
    private val viewabilityConfigurationService: ViewabilityConfigurationService,
) : AdapterShowListener {

    override fun onShowed() {
        adTypeLogger.log(Level.DEBUG) { "Banner showed" }
        banner.listener?.onShowed()
    }

    override fun onClicked() {
        adTypeLogger.log(Level.INFO) { "Banner clicked" }
        banner.listener?.onClicked()
    }

    override fun onDismissed() {
        banner.listener?.onDismissed()
    }

    override fun onFailedToShow(adapterShowError: AdapterShowError) {
        adTypeLogger.log(Level.INFO) { "Banner failed to show: $adapterShowError" }
        // The same converted error goes to both the notifier and the listener.
        val error = adapterShowError.toShowError()
        bannerAd.adNotifier.notifyShowError(error)
        banner.listener?.onFailedToShow(error)
    }

    override fun onNetworkImpression(info: AdapterImpressionInfo) {
        banner.listener?.onNetworkImpression(loadResult.getExternalLoadResult())
        // When the network's callback is not counted as the impression, the method stops after the
        // network-impression call.
        if (!loadResult.useImpressionCallback(viewabilityConfigurationService)) return
        // Set before notifyImpression so the recorded impression uses the banner's ad space as it
        // is now.
        bannerAd.adNotifier.updateAdSpace(banner.adSpace)
        // A null reply means no impression was recorded, so the listener gets no onImpression
        // call.
        val impression = bannerAd.adNotifier.notifyImpression(info) ?: return
        banner.listener?.onImpression(
            ImpressionData(
                placementId = loadResult.placementId,
                adSpace = banner.adSpace,
                adNetwork = impression.networkName,
                revenue = impression.revenue,
            )
        )
    }
}
