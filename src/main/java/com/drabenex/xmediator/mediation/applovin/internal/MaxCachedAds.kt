/*
 * Loads, holds and shows MAX full-screen ads for both client bidding and adapters.
 * MaxCachedFullscreenAd is the shared SDK listener. load applies extras and local extras, then
 * asks the subclass to load. The SDK's load callbacks answer the stored callback once and record
 * the loaded ad. show stores the show and reward listeners that receive display, click, hide and
 * reward events. The interstitial, rewarded and app-open subclasses each wrap one MAX ad object
 * and supply the sdk hooks and readiness. Hiding clears the loaded ad, so a later load fetches a
 * new one.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAppOpenAd
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * A MAX full-screen ad, loaded once (at bid time or by its adapter) and shown once: it is the one
 * listener of its MAX ad and reports to whoever loads and shows it.
 */
abstract class MaxCachedFullscreenAd(
    val adUnitId: String,
    private val logTag: Category,
    private val postbid: Map<String, Any>,
    private val enabled: Boolean,
    private val extras: Map<String, Any>,
) : MaxRewardedAdListener {

    /**
     * Only one pending load is tracked. A second load before the first answers replaces the first
     * callback, which then gets no answer.
     */
    private var loadCallback: ((Either<AdapterLoadError, MaxAd>) -> Unit)? = null
    /**
     * Set by onAdLoaded and cleared by onAdHidden; other classes can read it but only this class
     * writes it.
     */
    var loadedAd: MaxAd? = null
        private set
    private var showListener: AdapterShowListener? = null
    private var rewardListener: RewardListener? = null

    /**
     * Subclasses run these hooks on their own MAX ad; sdkLoad receives this object as the
     * listener.
     */
    protected abstract fun sdkLoad(listener: MaxAdListener)
    protected abstract fun sdkSetExtra(key: String, value: String)
    protected abstract fun sdkSetLocalExtra(key: String, value: Any)
    protected abstract fun sdkShow(activity: Activity)
    abstract val isReady: Boolean

    /** Loads the ad, or answers at once when it is already loaded. */
    fun load(callback: (Either<AdapterLoadError, MaxAd>) -> Unit) {
        val loaded = loadedAd
        when {
            // Both a recorded ad and SDK readiness are required, so an ad the SDK no longer
            // reports as ready is loaded again.
            loaded != null && isReady -> callback(success(loaded))
            // A disabled format answers at once with FORMAT_DISABLED and loads nothing.
            !enabled -> callback(error(AdapterLoadError.RequestFailed(errorName = "FORMAT_DISABLED")))
            else -> {
                XMediatorLogger.debug(logTag) { "load adUnitId: $adUnitId" }
                loadCallback = callback
                // On every load, extras are sent as strings and postbid values as objects, both
                // before the load starts.
                extras.forEach { (key, value) -> sdkSetExtra(key, value.toString()) }
                postbid.forEach { (key, value) -> sdkSetLocalExtra(key, value) }
                sdkLoad(this)
            }
        }
    }

    fun show(activity: Activity, showListener: AdapterShowListener?, rewardListener: RewardListener?) {
        // Listeners are stored before sdkShow, so events fired during the show call already reach
        // them; a null rewardListener drops rewards.
        this.showListener = showListener
        this.rewardListener = rewardListener
        sdkShow(activity)
    }

    fun destroy() {
        // Only clears the callback and listeners; the MAX ad object is kept, so later SDK events
        // reach no listener.
        loadCallback = null
        showListener = null
        rewardListener = null
    }

    override fun onAdLoaded(ad: MaxAd) {
        XMediatorLogger.debug(logTag) { "onAdLoaded: $ad" }
        // Set before the callback runs, so a load called from inside it answers at once if the ad
        // is ready.
        loadedAd = ad
        loadCallback?.invoke(success(ad))
        loadCallback = null
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        XMediatorLogger.info(logTag) { "onAdLoadFailed: ${error.code} -> ${error.message}" }
        // MAX's code and message are carried in RequestFailed, with its middle field left null.
        loadCallback?.invoke(error(AdapterLoadError.RequestFailed(error.code, null, error.message)))
        loadCallback = null
    }

    override fun onAdDisplayed(ad: MaxAd) {
        XMediatorLogger.debug(logTag) { "onAdDisplayed: $ad" }
        showListener?.onShowed()
        // The impression value is revenue times 1000; for example, revenue 0.0015 reports 1.5.
        showListener?.onNetworkImpression(AdapterImpressionInfo((ad.revenue * 1000).toFloat()))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        XMediatorLogger.warning(logTag) { "onAdDisplayFailed: ${error.code} -> ${error.message}" }
        // loadedAd is kept after a display failure, so the next load reloads only if the SDK also
        // stops reporting the ad as ready.
        showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, null, error.message))
    }

    override fun onAdClicked(ad: MaxAd) {
        showListener?.onClicked()
    }

    override fun onAdHidden(ad: MaxAd) {
        XMediatorLogger.debug(logTag) { "onAdHidden: $ad" }
        // Cleared on hide, so the next load fetches a new ad instead of answering with the one
        // already shown.
        loadedAd = null
        showListener?.onDismissed()
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        XMediatorLogger.debug(logTag) { "onUserRewarded: $ad" }
        // Only the listener passed to show hears rewards, and the reward's amount and label are
        // not passed on.
        rewardListener?.onEarnReward()
    }
}

class MaxCachedInterstitialAd(val request: MaxInterstitialRequest) : MaxCachedFullscreenAd(
    request.adUnitId, request.logTag, request.postbid, request.enabled, request.extras
) {
    /**
     * Each cached interstitial owns its own MAX ad, created for the request's ad unit.
     */
    private val ad = com.applovin.mediation.ads.MaxInterstitialAd(request.adUnitId)

    override fun sdkLoad(listener: MaxAdListener) {
        ad.setListener(listener)
        ad.loadAd()
    }

    override fun sdkSetExtra(key: String, value: String) = ad.setExtraParameter(key, value)
    override fun sdkSetLocalExtra(key: String, value: Any) = ad.setLocalExtraParameter(key, value)
    /**
     * Shown with no placement or custom data.
     */
    override fun sdkShow(activity: Activity) = ad.showAd(null, null, activity)
    override val isReady: Boolean get() = ad.isReady
}

class MaxCachedRewardedAd(val request: MaxRewardedRequest) : MaxCachedFullscreenAd(
    request.adUnitId, request.logTag, request.postbid, request.enabled, request.extras
) {
    /**
     * getInstance returns one shared rewarded ad per ad unit, so cached rewarded ads of the same
     * unit all drive the same MAX object.
     */
    private val ad = com.applovin.mediation.ads.MaxRewardedAd.getInstance(request.adUnitId)

    override fun sdkLoad(listener: MaxAdListener) {
        // One MAX rewarded ad per ad unit: the ad being loaded takes its listener.
        ad.setListener(listener as MaxRewardedAdListener)
        ad.loadAd()
    }

    override fun sdkSetExtra(key: String, value: String) = ad.setExtraParameter(key, value)
    override fun sdkSetLocalExtra(key: String, value: Any) = ad.setLocalExtraParameter(key, value)
    override fun sdkShow(activity: Activity) = ad.showAd(null, null, activity)
    /**
     * Also requires this object's own loaded ad, because the shared MAX ad may have been loaded
     * through another cached object of the same unit.
     */
    override val isReady: Boolean get() = ad.isReady && loadedAd != null
}

class MaxCachedAppOpenAd(val config: AppOpenAdConfig) : MaxCachedFullscreenAd(
    config.adUnitId, config.logTag, config.postbid, config.enabled, config.extras
) {
    /**
     * Like the interstitial, each object owns its own MAX app-open ad for the config's ad unit.
     */
    private val ad = MaxAppOpenAd(config.adUnitId)

    override fun sdkLoad(listener: MaxAdListener) {
        ad.setListener(listener)
        ad.loadAd()
    }

    override fun sdkSetExtra(key: String, value: String) = ad.setExtraParameter(key, value)
    override fun sdkSetLocalExtra(key: String, value: Any) = ad.setLocalExtraParameter(key, value)
    override fun sdkShow(activity: Activity) = ad.showAd(null, null, activity)
    override val isReady: Boolean get() = ad.isReady
}
