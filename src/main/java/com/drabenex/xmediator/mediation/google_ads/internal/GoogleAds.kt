/*
 * Wraps Google Mobile Ads full-screen and banner ads so that each loads once, remembers the
 * serving sub-network and reports its lifecycle to the mediation listeners. For full-screen
 * formats, load answers at once while an ad is held. Otherwise the subclass calls the format's
 * static load, which ends in loaded, storing a show function, or in failed. show uses that
 * function and drops it, so each load serves one show. Listeners are set at show time and read by
 * one content callback attached to every loaded ad. The banner wrapper loads one AdView with its
 * own listener and maps BannerSize to a Google AdSize.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/** What a load answers: the loaded ad's sub-network (the mediation adapter that served it). */
typealias GoogleLoadResult = Either<AdapterLoadError, String?>

/**
 * Keeps Google's code, domain and message, in that order.
 */
internal fun LoadAdError.toAdapterLoadError() = AdapterLoadError.RequestFailed(code, domain, message)

/**
 * One Google full-screen ad: loaded once, shown once; reports the show to the listeners given at
 * show time.
 */
abstract class GoogleFullscreenAd(
    protected val context: Context,
    val adUnitId: String,
    protected val request: () -> com.google.android.gms.ads.AdRequest,
    protected val immersiveMode: Boolean,
) {
    // Only subclasses and loaded write it; after a show it keeps the last value until the next
    // successful load replaces it.
    var subNetworkName: String? = null
        protected set
    protected var showListener: AdapterShowListener? = null
    protected var rewardListener: RewardListener? = null

    /** Shows the loaded ad; null until one is loaded, and again once it is shown. */
    private var presentLoaded: ((Activity) -> Unit)? = null
    // True only between a successful load and the next show.
    val isLoaded: Boolean get() = presentLoaded != null

    /** Loads the ad, or answers at once when it is already loaded. */
    fun load(callback: (GoogleLoadResult) -> Unit) {
        // Sends no request while an ad is held, so two loads before a show share one ad and both
        // get the same sub-network name.
        if (isLoaded) return callback(success(subNetworkName))
        loadAd(callback)
    }

    /** Asks Google for the ad; its load callback ends in [loaded] or [failed]. */
    protected abstract fun loadAd(callback: (GoogleLoadResult) -> Unit)

    protected fun loaded(responseInfo: ResponseInfo?, callback: (GoogleLoadResult) -> Unit, present: (Activity) -> Unit) {
        // The show function is stored before the callback runs, so a listener that checks isReady
        // inside onLoaded already sees true.
        presentLoaded = present
        subNetworkName = responseInfo?.mediationAdapterClassName
        callback(success(subNetworkName))
    }

    protected fun failed(error: LoadAdError, callback: (GoogleLoadResult) -> Unit) = callback(error(error.toAdapterLoadError()))

    fun show(activity: Activity, showListener: AdapterShowListener?, rewardListener: RewardListener?) {
        this.showListener = showListener
        this.rewardListener = rewardListener
        // invoke returns Unit, never null, so the elvis branch runs only when no ad is held, and
        // then NOT_LOADED goes to the listener given here.
        presentLoaded?.invoke(activity) ?: showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "NOT_LOADED"))
        // Dropping the function means this wrapper shows each loaded ad at most once, and the next
        // load asks Google again.
        presentLoaded = null
    }

    // Clearing the listeners makes later content-callback events land on null and be dropped; a
    // held show function is kept.
    open fun destroy() {
        showListener = null
        rewardListener = null
    }

    // There is one callback object per wrapper, attached to every ad it loads; it reads the
    // listeners at event time, so it follows whatever the last show set.
    protected val contentCallback = object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            showListener?.onShowed()
        }

        override fun onAdImpression() {
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked() {
            showListener?.onClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            showListener?.onDismissed()
        }

        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            // The failure is logged at warning level before it is reported with Google's code,
            // domain and message.
            XMediatorLogger.warning(AdConstants.category) { "onAdFailedToShowFullScreenContent: $error" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, error.domain, error.message))
        }
    }
}

class GoogleInterstitialAd(context: Context, adUnitId: String, request: () -> com.google.android.gms.ads.AdRequest, immersiveMode: Boolean) :
    GoogleFullscreenAd(context, adUnitId, request, immersiveMode) {
    override fun loadAd(callback: (GoogleLoadResult) -> Unit) =
        InterstitialAd.load(context, adUnitId, request(), object : InterstitialAdLoadCallback() {
            // The callback and immersive mode are set on the ad before loaded runs, so they are in
            // place before any show; ad::show becomes the stored show function.
            override fun onAdLoaded(ad: InterstitialAd) {
                ad.fullScreenContentCallback = contentCallback
                ad.setImmersiveMode(immersiveMode)
                loaded(ad.responseInfo, callback, ad::show)
            }

            override fun onAdFailedToLoad(error: LoadAdError) = failed(error, callback)
        })
}

class GoogleRewardedAd(context: Context, adUnitId: String, request: () -> com.google.android.gms.ads.AdRequest, immersiveMode: Boolean) :
    GoogleFullscreenAd(context, adUnitId, request, immersiveMode) {
    override fun loadAd(callback: (GoogleLoadResult) -> Unit) =
        RewardedAd.load(context, adUnitId, request(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                ad.fullScreenContentCallback = contentCallback
                ad.setImmersiveMode(immersiveMode)
                // The earned-reward callback reads rewardListener when the reward is earned; the
                // reward item Google passes is not forwarded.
                loaded(ad.responseInfo, callback) { ad.show(it) { rewardListener?.onEarnReward() } }
            }

            override fun onAdFailedToLoad(error: LoadAdError) = failed(error, callback)
        })
}

/**
 * The immersive mode flag is always false, and setImmersiveMode is never called for app-open ads.
 */
class GoogleAppOpenAd(context: Context, adUnitId: String, request: () -> com.google.android.gms.ads.AdRequest) :
    GoogleFullscreenAd(context, adUnitId, request, false) {
    override fun loadAd(callback: (GoogleLoadResult) -> Unit) =
        AppOpenAd.load(context, adUnitId, request(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                ad.fullScreenContentCallback = contentCallback
                loaded(ad.responseInfo, callback, ad::show)
            }

            override fun onAdFailedToLoad(error: LoadAdError) = failed(error, callback)
        })
}

/** One Google banner view: loaded once; its impression and clicks go to the show listener. */
class GoogleBannerAd(
    context: Context,
    adUnitId: String,
    bannerSize: BannerSize,
    private val request: () -> com.google.android.gms.ads.AdRequest,
) {
    /**
     * The AdView exists from construction, with its ad unit and size set once; load only attaches
     * a listener and sends the request.
     */
    val adView = AdView(context).apply {
        this.adUnitId = adUnitId
        setAdSize(bannerSize.toAdSize(context))
    }
    var subNetworkName: String? = null
        private set
    /**
     * Never reset, so after the first success every load answers at once with the same sub-network
     * name and sends no new request.
     */
    private var loaded = false
    var showListener: AdapterShowListener? = null

    fun load(callback: (GoogleLoadResult) -> Unit) {
        if (loaded) return callback(success(subNetworkName))
        // Each load that reaches this point replaces the previous listener with a new one.
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                loaded = true
                subNetworkName = adView.responseInfo?.mediationAdapterClassName
                callback(success(subNetworkName))
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // A failure leaves loaded false, so the next load tries again.
                callback(error(error.toAdapterLoadError()))
            }

            // A banner has no separate show event, so its impression reports both onShowed and
            // onNetworkImpression.
            override fun onAdImpression() {
                showListener?.onShowed()
                showListener?.onNetworkImpression()
            }

            override fun onAdClicked() {
                showListener?.onClicked()
            }
        }
        adView.loadAd(request())
    }

    fun destroy() {
        // The listener is cleared before the AdView is destroyed, so any event that follows
        // reaches no one.
        showListener = null
        adView.destroy()
    }

    /**
     * Phone maps to BANNER, Tablet to LEADERBOARD and Mrec to MEDIUM_RECTANGLE. Adaptive asks
     * Google for the anchored adaptive size in the current orientation, at maxWidth or at width
     * when maxWidth is null.
     */
    private fun BannerSize.toAdSize(context: Context): AdSize = when (this) {
        BannerSize.Phone -> AdSize.BANNER
        BannerSize.Tablet -> AdSize.LEADERBOARD
        BannerSize.Mrec -> AdSize.MEDIUM_RECTANGLE
        is BannerSize.Adaptive -> AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, maxWidth ?: width)
    }
}
