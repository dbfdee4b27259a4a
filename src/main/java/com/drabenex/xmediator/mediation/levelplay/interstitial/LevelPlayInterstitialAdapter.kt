/*
 * Connects a LevelPlay interstitial ad to the mediation framework's interstitial adapter contract,
 * with an ad quality monitor placed between the SDK and this adapter. onLoad wraps the shared
 * Listener in the monitor's listener, attaches it to the ad, starts the load and registers for
 * global impression data. Listener's callbacks then drive loadListener and showListener. Showing
 * goes through showAd, which asks the monitor first. Load-info changes that arrive after loading
 * are kept in pendingLoadInfo until the framework reads updatedLoadInfo. Blocks from the monitor
 * are reported as expirations.
 */
package com.drabenex.xmediator.mediation.levelplay.interstitial

import android.app.Activity
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadInfoProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.debugCategory
import com.drabenex.xmediator.mediation.levelplay.getCategory
import com.drabenex.xmediator.mediation.levelplay.ecpm
import com.drabenex.xmediator.mediation.levelplay.isInvalid
import com.drabenex.xmediator.mediation.levelplay.toAdapterExpirationInfo
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.drabenex.xmediator.mediation.levelplay.utils.ReplayOnceExpirationListener
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

internal class LevelPlayInterstitialAdapter(private val loadParams: LevelPlayLoadParams) :
    InterstitialAdapter(),
    ShowableFromAdSpace,
    AdapterLoadInfoProvider,
    Expirable {

    /**
     * Set from the ad info on a valid load and on every info change. onImpressionSuccess compares
     * against it. It stays null until one of those callbacks runs.
     */
    private var auctionId: String? = null
    private var adListener: LevelPlayInterstitialAdListener? = null
    /**
     * The framework's expirationListener is stored inside this wrapper, so onAdBlocked reaches it
     * through the wrapper rather than directly.
     */
    private val replayOnceExpirationListener = ReplayOnceExpirationListener()
    private val eventListener = Listener()
    /**
     * Holds Unchanged until onAdInfoChanged stores an Updated value. The updatedLoadInfo getter
     * resets it.
     */
    private var pendingLoadInfo: MediationAdapterProperty<AdapterLoadInfo> = MediationAdapterProperty.Unchanged

    /**
     * Initializers run in declaration order, so this block must stay above interstitialAd. That
     * way the APS network data for the slot is set before the LevelPlay ad object is constructed.
     */
    init {
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)
    }

    private val interstitialAd = LevelPlayInterstitialAd(loadParams.adUnitId, buildConfig())
    /**
     * createAdInfo reads interstitialAd, so this must be declared after it. The monitor describes
     * this specific ad as a LevelPlay interstitial.
     */
    private val adQualityMonitor: AdQualityAdMonitor =
        AdQualityServiceProvider.service.monitor(createAdInfo(interstitialAd))

    /**
     * Called during construction; it depends only on the constructor's loadParams.
     */
    private fun buildConfig(): LevelPlayInterstitialAd.Config {
        val builder = LevelPlayInterstitialAd.Config.Builder()
        // A bid floor is set only when a price floor was given. With null, the builder's default
        // config is used.
        if (loadParams.priceFloor != null) {
            builder.setBidFloor(loadParams.priceFloor)
        }
        return builder.build()
    }

    /**
     * adSpace is null when the overload without an ad space is used.
     */
    private fun showAd(activity: Activity, adSpace: String?) {
        if (adQualityMonitor.canShow()) {
            interstitialAd.showAd(activity, adSpace)
        } else {
            // Nothing is shown in this case. The framework only sees a Blocked show error.
            showListener?.onFailedToShow(AdapterShowError.Blocked("Blocked by AdQuality"))
        }
    }

    private fun createAdInfo(ad: LevelPlayInterstitialAd) = AdQualityAdInfo(
        ad = ad,
        adUnitId = loadParams.adUnitId,
        adType = AdType.INTERSTITIAL,
        mediation = AdQualityMediation.LEVELPLAY
    )

    override var expirationListener: AdapterExpirationListener?
        get() = replayOnceExpirationListener.listener
        set(value) {
            replayOnceExpirationListener.listener = value
        }

    /**
     * Read-and-clear. After one onAdInfoChanged, the first read returns Updated and the next read
     * returns Unchanged, so each change is delivered once. A later change overwrites an unread
     * one.
     */
    override val updatedLoadInfo: MediationAdapterProperty<AdapterLoadInfo>
        get() {
            val updated = pendingLoadInfo
            pendingLoadInfo = MediationAdapterProperty.Unchanged
            return updated
        }

    override fun isReady(): Boolean {
        return interstitialAd.isAdReady
    }

    /**
     * Unregisters the global impression listener and detaches the SDK listener, so no callback
     * reaches this adapter afterwards.
     */
    override fun onDestroy() {
        LevelPlay.removeImpressionDataListener(eventListener)
        interstitialAd.setListener(null)
        adListener = null
    }

    override fun onLoad() {
        XMediatorLogger.info(debugCategory) { "~Interstitial ${hashCode()} called onLoad with params: ${loadParams}" }
        // The same Listener is passed both as the ad listener and as the monitor listener, since
        // it implements both interfaces. The monitor's returned wrapper is cast to the SDK
        // listener type; the cast throws if it is anything else. SDK callbacks therefore pass
        // through the monitor before reaching Listener.
        adListener = adQualityMonitor.start(eventListener, eventListener) as LevelPlayInterstitialAdListener
        // The wrapper must be attached before loadAd so the load result is not missed.
        interstitialAd.setListener(adListener)
        interstitialAd.loadAd()
        // Impression callbacks are global across ads, so onImpressionSuccess filters them. Removed
        // again in onDestroy.
        LevelPlay.addImpressionDataListener(eventListener)
    }

    override fun onShowed(activity: Activity) {
        showAd(activity, null)
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        showAd(activity, adSpace)
    }

    private inner class Listener : LevelPlayInterstitialAdListener,
        LevelPlayImpressionDataListener,
        AdQualityAdMonitorListener {

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // An invalid ad is treated as a load failure with error code 100301 and "invalid_ad".
            // auctionId is left as it was, so this auction's impressions will not match.
            if (adInfo.isInvalid()) {
                XMediatorLogger.error(Category.getCategory()) { "~Interstitial onAdLoaded but ad is invalid. LoadInfo $loadParams - AdInfo $adInfo" }
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        100301,
                        "invalid_ad"
                    )
                )
                return
            }

            // Stored before onLoaded so impressions arriving after the load match this auction.
            auctionId = adInfo.auctionId

            XMediatorLogger.info(Category.getCategory()) { "~Interstitial onAdLoaded: $adInfo" }
            // The serving network becomes the sub-network, and the eCPM becomes the extras.
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    subNetwork = adInfo.adNetwork,
                    extras = adInfo.ecpm.toExtrasMap()
                )
            )
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            XMediatorLogger.info(Category.getCategory()) { "~Interstitial onAdLoadFailed: $error" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage))
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.getCategory()) { "~Interstitial onAdClicked: $adInfo" }
            // Click, display, display-failure and close events map one-to-one onto showListener
            // calls. Nothing is forwarded while no show listener is set.
            showListener?.onClicked()
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.getCategory()) { "~Interstitial onAdDisplayed: $adInfo" }
            showListener?.onShowed()
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            XMediatorLogger.warning(Category.getCategory()) { "~Interstitial onAdDisplayFailed: $error - $adInfo" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.errorCode, error.errorMessage))
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.getCategory()) { "~Interstitial onAdClosed: $adInfo" }
            showListener?.onDismissed()
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            // Updating auctionId here keeps impression matching on the newest auction. The new
            // load info is queued, not pushed, and waits for the next updatedLoadInfo read.
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.getCategory()) { "~Interstitial onAdInfoChanged: $adInfo" }
            pendingLoadInfo = MediationAdapterProperty.Updated(
                AdapterLoadInfo(
                    subNetwork = adInfo.adNetwork,
                    extras = adInfo.ecpm.toExtrasMap()
                )
            )
        }

        // Impression callbacks are global; only forward those of this ad's auction.
        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            // Both the format string and the auction id must match. Impressions of other formats
            // are dropped, as are those from other auctions.
            if (impressionData.adFormat == "interstitial" && impressionData.auctionId == auctionId) {
                XMediatorLogger.info(Category.getCategory()) { "~Interstitial onAdImpression: $impressionData" }
                showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
            }
        }

        override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
            XMediatorLogger.info(Category.getCategory()) { "~Interstitial onAdBlocked for adUnitId: ${ad.adUnitId}. Info: $blockedInfo" }
            // A monitor block is turned into an expiration, which the framework receives through
            // its expirationListener.
            replayOnceExpirationListener.onExpired(blockedInfo.toAdapterExpirationInfo())
        }
    }
}
