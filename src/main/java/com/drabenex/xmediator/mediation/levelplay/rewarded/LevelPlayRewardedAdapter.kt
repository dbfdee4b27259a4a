/*
 * Wraps a LevelPlay rewarded ad so the mediation layer can load, show and track it as a
 * RewardedAdapter. Construction sets APS network data for the slot, builds the ad with an optional
 * bid floor and registers it with an ad-quality monitor. onLoad passes the inner Listener through
 * that monitor, installs the result on the ad, starts the load and subscribes to LevelPlay's
 * global impression feed. Listener turns LevelPlay callbacks into calls on the base class's load,
 * show and reward listeners, and it stores auction changes as pending load info that the mediator
 * reads once. onDestroy removes the listeners that onLoad registered.
 */
package com.drabenex.xmediator.mediation.levelplay.rewarded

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
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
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
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

class LevelPlayRewardedAdapter internal constructor(
    private val loadParams: LevelPlayLoadParams,
) : RewardedAdapter(), ShowableFromAdSpace, AdapterLoadInfoProvider, Expirable {

    private val rewardedAd: LevelPlayRewardedAd
    /**
     * Holds the expiration listener that the mediator sets through expirationListener; ad-quality
     * blocks are reported as expirations through this object.
     */
    private val replayExpirationListener = ReplayOnceExpirationListener()

    private val adListener = Listener()
    /**
     * This is the listener returned by the monitor, not adListener itself. onLoad sets it and
     * onDestroy clears it.
     */
    private var rewardedListener: LevelPlayRewardedAdListener? = null
    private val adQualityMonitor: AdQualityAdMonitor

    /**
     * This is the auction of the ad currently loaded, taken from onAdLoaded or onAdInfoChanged.
     * onImpressionSuccess compares against it so that only this ad's impressions are forwarded.
     */
    private var auctionId: String? = null
    /**
     * Stays Unchanged until onAdInfoChanged stores an Updated value. Reading updatedLoadInfo
     * resets it to Unchanged.
     */
    private var pendingLoadInfo: MediationAdapterProperty<AdapterLoadInfo> = MediationAdapterProperty.Unchanged


    /**
     * rewardedAd must be assigned before the monitor is created, because createAdInfo takes the ad
     * instance.
     */
    init {
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)
        rewardedAd = LevelPlayRewardedAd(loadParams.adUnitId, buildConfig())
        adQualityMonitor = AdQualityServiceProvider.service.monitor(createAdInfo(rewardedAd))
    }

    private fun buildConfig(): LevelPlayRewardedAd.Config =
        LevelPlayRewardedAd.Config.Builder().apply {
            // When priceFloor is null, no bid floor is set and the builder keeps its defaults.
            loadParams.priceFloor?.let { setBidFloor(it) }
        }.build()

    private fun showAd(activity: Activity, adSpace: String?) {
        // When the monitor refuses, the ad is never shown and the show listener gets a Blocked
        // error instead.
        if (adQualityMonitor.canShow()) {
            rewardedAd.showAd(activity, adSpace)
        } else {
            showListener?.onFailedToShow(AdapterShowError.Blocked("Blocked by AdQuality"))
        }
    }

    private fun createAdInfo(adapter: LevelPlayRewardedAd) = AdQualityAdInfo(
        ad = adapter,
        adUnitId = loadParams.adUnitId,
        adType = AdType.REWARDED,
        mediation = AdQualityMediation.LEVELPLAY
    )

    override var expirationListener: AdapterExpirationListener?
        get() = replayExpirationListener.listener
        set(value) {
            replayExpirationListener.listener = value
        }

    /**
     * Each read returns the pending value and then resets it, so an update is delivered once. For
     * example, after one onAdInfoChanged the first read returns Updated and a second read returns
     * Unchanged.
     */
    override val updatedLoadInfo: MediationAdapterProperty<AdapterLoadInfo>
        get() = pendingLoadInfo.also { pendingLoadInfo = MediationAdapterProperty.Unchanged }

    override fun isReady() = rewardedAd.isAdReady

    /**
     * Undoes what onLoad registered, meaning the global impression listener and the ad's listener,
     * so callbacks no longer reach this adapter.
     */
    override fun onDestroy() {
        LevelPlay.removeImpressionDataListener(adListener)
        rewardedAd.setListener(null)
        rewardedListener = null
    }

    override fun onLoad() {
        XMediatorLogger.info(Category.getCategory()) {
            "#Rewarded ${this.hashCode()} called onLoad with params: $loadParams"
        }
        // The monitor gets adListener both as the ad listener and as its own listener for block
        // events. The cast assumes the returned object implements LevelPlayRewardedAdListener;
        // otherwise a ClassCastException is thrown here.
        rewardedListener = adQualityMonitor.start(adListener, adListener) as LevelPlayRewardedAdListener
        // The listener is installed before loadAd so that load callbacks reach it.
        rewardedAd.setListener(rewardedListener)
        rewardedAd.loadAd()
        // LevelPlay.addImpressionDataListener registers a global listener, so impressions from
        // other ads also arrive here and are filtered in onImpressionSuccess.
        LevelPlay.addImpressionDataListener(adListener)
    }

    override fun onShowed(activity: Activity) {
        showAd(activity, null)
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        showAd(activity, adSpace)
    }

    /**
     * One object serves as the LevelPlay ad listener, the impression listener and the ad-quality
     * listener, so it can share the adapter's auctionId and pendingLoadInfo.
     */
    private inner class Listener :
        LevelPlayRewardedAdListener,
        LevelPlayImpressionDataListener,
        AdQualityAdMonitorListener {

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // An invalid ad is reported as a load failure with code 100301. auctionId is left
            // unchanged, so no impression is matched to this ad.
            if (adInfo.isInvalid()) {
                XMediatorLogger.error(Category.debugCategory()) { "#Rewarded onAdLoaded but ad is invalid. LoadInfo $loadParams - AdInfo $adInfo" }
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(100301, "invalid_ad"))
                return
            }

            // Recording the auction here lets later impression callbacks be matched to this load.
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.debugCategory()) {"#Rewarded onAdLoaded: $adInfo"  }
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    subNetwork = adInfo.adNetwork,
                    extras = adInfo.ecpm.toExtrasMap()
                )
            )
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            // The LevelPlay error code and message are passed through unchanged as a RequestFailed
            // error.
            XMediatorLogger.info(Category.debugCategory())  { "#Rewarded onAdLoadFailed: $error" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage)
            )
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.debugCategory()) { "#Rewarded onAdClicked: $adInfo"  }
            showListener?.onClicked()
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.debugCategory()) { "#Rewarded onAdDisplayed: $adInfo" }
            showListener?.onShowed()
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            XMediatorLogger.warning(Category.debugCategory()) { "#Rewarded onAdDisplayFailed: $error - $adInfo"  }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(error.errorCode, error.errorMessage)
            )
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.debugCategory()) { "#Rewarded onAdClosed: $adInfo" }
            showListener?.onDismissed()
        }

        override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
            XMediatorLogger.info(Category.debugCategory()) {"#Rewarded onAdRewarded: $reward - $adInfo" }
            // The reward's contents are only logged; the listener is told that a reward was
            // earned, with no amount.
            rewardListener?.onEarnReward()
        }

        /**
         * After a successful load, the auction can change. The new data is not pushed to
         * loadListener; it waits in pendingLoadInfo until the mediator reads updatedLoadInfo.
         */
        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.info(Category.debugCategory()) { "#Rewarded onAdInfoChanged: $adInfo"  }
            auctionId = adInfo.auctionId
            pendingLoadInfo = MediationAdapterProperty.Updated(
                AdapterLoadInfo(
                    subNetwork = adInfo.adNetwork,
                    extras = adInfo.ecpm.toExtrasMap()
                )
            )
        }

        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            // Both conditions must hold. An impression with a different adFormat, or a rewarded
            // impression from another auction, is ignored.
            if (impressionData.adFormat == "rewarded_video" && impressionData.auctionId == auctionId) {
                XMediatorLogger.info(Category.debugCategory()) { "#Rewarded onAdImpression: $impressionData" }
                showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
            }
        }

        /**
         * A block from the ad-quality monitor is reported to the mediator as an expiration, using
         * the info converted from blockedInfo.
         */
        override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
            XMediatorLogger.info(Category.debugCategory()) { "#Rewarded onAdBlocked for adUnitId: ${ad.adUnitId}. Info: $blockedInfo" }
            replayExpirationListener.onExpired(blockedInfo.toAdapterExpirationInfo())
        }
    }
}
