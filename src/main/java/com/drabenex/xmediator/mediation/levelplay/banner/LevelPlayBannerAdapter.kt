/*
 * Adapts a LevelPlay banner view to the mediation's BannerAdapter contract. load sizes and
 * configures a LevelPlayBannerAdView, routes its callbacks through an ad-quality monitor, then
 * starts the request. The inner Listener turns LevelPlay callbacks into loadListener and
 * showListener calls, and turns ad-quality blocks into expiration events. A valid loaded ad is
 * registered with LevelPlayBannerHandler under its auction id so impression data reaches
 * notifyImpression, and destroy unregisters and releases the view. Callbacks read the listener
 * properties when they fire, so an event arriving while one is null is dropped.
 */
package com.drabenex.xmediator.mediation.levelplay.banner

import android.app.Application
import android.view.View
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.getCategory
import com.drabenex.xmediator.mediation.levelplay.ecpm
import com.drabenex.xmediator.mediation.levelplay.isInvalid
import com.drabenex.xmediator.mediation.levelplay.toAdapterExpirationInfo
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.toLevelPlayAdSize
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.drabenex.xmediator.mediation.levelplay.utils.ReplayOnceExpirationListener
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.impression.LevelPlayImpressionData

class LevelPlayBannerAdapter internal constructor(
    private val application: Application,
    private val bannerSize: BannerSize,
    private val loadParams: LevelPlayLoadParams,
) : BannerAdapter, Expirable {

    /**
     * Stores the expirationListener set by the host, so blocks reported in onAdBlocked go through
     * this object rather than straight to the host listener.
     */
    private val replayExpirationListener = ReplayOnceExpirationListener()
    private var bannerAdView: LevelPlayBannerAdView? = null
    private var bannerAdViewListener: LevelPlayBannerAdViewListener? = null
    /**
     * A single instance serves both as the banner view listener and as the ad-quality monitor
     * listener.
     */
    private val listener = Listener()
    private var adMonitor: AdQualityAdMonitor? = null
    /**
     * After load this is the same object as bannerAdView, exposed so the host can attach it.
     */
    override var view: View? = null

    override var expirationListener: AdapterExpirationListener?
        get() = replayExpirationListener.listener
        set(value) {
            replayExpirationListener.listener = value
        }

    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null
    override var networkImpressionAware: Boolean = true

    /**
     * Unregistering first means an impression dispatched after destroy no longer reaches this
     * adapter; a second call finds nothing to unregister and no view to destroy.
     */
    override fun destroy() {
        XMediatorLogger.debug(Category.getCategory()) { "~Banner destroy" }
        LevelPlayBannerHandler.unregister(this)
        bannerAdView?.destroy()
        bannerAdView = null
    }

    override fun load() {
        XMediatorLogger.debug(Category.getCategory()) { "~Banner load" }
        val adSizeUnity = bannerSize.toLevelPlayAdSize(application)
        // A size that cannot be mapped fails the load with InvalidConfiguration before any view is
        // created or loadAd is called.
        if (adSizeUnity == null) {
            XMediatorLogger.warning(Category.getCategory()) { "Failed to retrieve adSize, probably due to adaptive." }
            loadListener?.onFailedToLoad(AdapterLoadError.InvalidConfiguration)
            return
        }

        val bannerAdView = LevelPlayBannerAdView(
            application,
            loadParams.adUnitId,
            createConfig(adSizeUnity)
        ).also {
            // The APS data for the slot is set while the view is configured, ahead of loadAd
            // below.
            LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)

            // Auto-refresh is resumed or paused on the new view before loading, as chosen by
            // loadParams.enableAutorefresh.
            if (loadParams.enableAutorefresh) {
                XMediatorLogger.debug(Category.getCategory()) { "~Banner - Resume autorefresh" }
                it.resumeAutoRefresh()
            } else {
                XMediatorLogger.debug(Category.getCategory()) { "~Banner - Pause autorefresh" }
                it.pauseAutoRefresh()
            }

            val adQualityAdInfo = buildAdQualityInfo(it)
            val monitor = AdQualityServiceProvider.service
                .monitor(adQualityAdInfo)
            this.adMonitor = monitor
            // The ad-quality monitor returns the listener that the banner view must report to
            val monitoredListener = monitor?.start(listener, listener) as LevelPlayBannerAdViewListener
            bannerAdViewListener = monitoredListener
            // The view reports to the listener returned by the monitor, not directly to Listener.
            it.setBannerListener(monitoredListener)
            // Fields are assigned before loadAd, so callbacks fired during the load see the
            // current view.
            this.bannerAdView = it
            view = it
        }

        // This is the local view built above, which shadows the field of the same name.
        bannerAdView.loadAd()
    }

    /**
     * The banner view itself is passed as the ad that the monitor observes.
     */
    private fun buildAdQualityInfo(it: LevelPlayBannerAdView) = AdQualityAdInfo(
        ad = it,
        adUnitId = loadParams.adUnitId,
        adType = AdType.BANNER,
        mediation = AdQualityMediation.LEVELPLAY,
    )

    /**
     * Bid floor and placement name are set only when present; with priceFloor set and adSpace
     * null, the config carries the size and bid floor but no placement name.
     */
    private fun createConfig(size: LevelPlayAdSize): LevelPlayBannerAdView.Config {
        val builder = LevelPlayBannerAdView.Config.Builder()
            .setAdSize(size)

        loadParams.priceFloor?.let { builder.setBidFloor(it) }
        loadParams.adSpace?.let { builder.setPlacementName(it) }
        return builder.build()
    }

    /**
     * Reached through LevelPlayBannerHandler.dispatchImpression once an impression's auction id
     * matches the id registered in onAdLoaded.
     */
    internal fun notifyImpression(impressionData: LevelPlayImpressionData) {
        XMediatorLogger.info(Category.getCategory()) { "~Banner onAdImpression: $impressionData" }
        showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
    }

    /**
     * Translates LevelPlay banner events and ad-quality block events into the mediation's listener
     * calls.
     */
    private inner class Listener : LevelPlayBannerAdViewListener, AdQualityAdMonitorListener {
        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // An invalid ad is reported as a failed request with a fixed code and message and is
            // not registered with the handler, so no impression is routed to this adapter for it.
            if (adInfo.isInvalid()) {
                XMediatorLogger.error(Category.getCategory()) { "~Banner onAdLoaded but ad is invalid. LoadInfo $loadParams - AdInfo $adInfo" }
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        adapterCode = 100301,
                        message = "invalid_ad"
                    )
                )
                return
            }

            XMediatorLogger.info(Category.getCategory()) { "~Banner onAdLoaded: $adInfo" }
            // Registering under the auction id lets a later impression for this ad find the
            // adapter; a second ad with the same id replaces the entry.
            LevelPlayBannerHandler.register(adInfo.auctionId, this@LevelPlayBannerAdapter)
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    creativeId = null,
                    subNetwork = adInfo.adNetwork,
                    extras = adInfo.ecpm.toExtrasMap(),
                )
            )
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            XMediatorLogger.info(Category.getCategory()) { "~Banner onAdLoadFailed: $error" }
            // LevelPlay's error code and message are passed through unchanged.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage))
        }

        /**
         * Only logged; impressions are reported through notifyImpression instead.
         */
        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.getCategory()) { "~Banner onAdDisplayed: $adInfo" }
        }

        override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
            XMediatorLogger.debug(Category.getCategory()) { "~Banner onAdDisplayFailed: error=$error, adInfo=$adInfo" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    adapterCode = error.errorCode,
                    message = error.errorMessage
                )
            )
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.getCategory()) { "~Banner onAdClicked: $adInfo" }
            showListener?.onClicked()
        }

        /**
         * An expansion is reported as shown and the matching collapse as dismissed.
         */
        override fun onAdExpanded(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.getCategory()) { "~Banner onAdExpanded: $adInfo" }
            showListener?.onShowed()
        }

        override fun onAdCollapsed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.getCategory()) { "~Banner onAdCollapsed: $adInfo" }
            showListener?.onDismissed()
        }

        /**
         * Only logged; no listener is notified.
         */
        override fun onAdLeftApplication(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.getCategory()) { "~Banner onAdLeftApplication: $adInfo" }
        }

        override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
            XMediatorLogger.info(Category.getCategory()) { "~Banner onAdBlocked for adUnitId: ${ad.adUnitId}. Info: $blockedInfo" }
            // A blocked ad is reported as expired, through whatever expirationListener is
            // currently set.
            replayExpirationListener.onExpired(blockedInfo.toAdapterExpirationInfo())
        }
    }
}
