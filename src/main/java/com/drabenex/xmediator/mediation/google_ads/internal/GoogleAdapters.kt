/*
 * Adapts the Google ad wrappers to the mediation's interstitial, rewarded, banner, app-open and
 * native adapter contracts. The full-screen and banner adapters forward load, show and destroy to
 * one wrapper. Through report, they turn each load result into onLoaded or onFailedToLoad, with
 * the sub-network name as the load info's second value. Waterfall adapters build their wrapper
 * from a parsed BidRequest and load from its loadAdUnitId, with a new GMA request built on each
 * load. Client-bidding adapters take the wrapper the bid holds, so a load on an ad that is already
 * loaded answers without a new request. The native adapter loads and renders its ad directly with
 * AdLoader.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.native_.NativeAdapterView
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import java.lang.ref.WeakReference

/**
 * Success becomes AdapterLoadInfo with the given id first and the sub-network name second; an
 * error is passed on as it is; a null listener drops the result.
 */
internal fun LoadableListener?.report(result: GoogleLoadResult, creativeId: String?) {
    when (result) {
        is Either.Success -> this?.onLoaded(AdapterLoadInfo(creativeId, result.value))
        is Either.Error -> this?.onFailedToLoad(result.error)
    }
}

/** An interstitial adapter over one Google full-screen ad. */
open class GoogleFullscreenInterstitialAdapter(private val ad: GoogleFullscreenAd, private val id: String?) : InterstitialAdapter() {
    /**
     * The wrapper's content callback reports onNetworkImpression, which this flag tells the
     * mediation to expect.
     */
    override var networkImpressionAware: Boolean = true
    override fun isReady(): Boolean = ad.isLoaded
    override fun onLoad() = ad.load { loadListener.report(it, id) }
    /**
     * No reward listener is handed over, so an interstitial never reports a reward.
     */
    override fun onShowed(activity: Activity) = ad.show(activity, showListener, null)
    override fun onDestroy() = ad.destroy()
}

/** A rewarded adapter over one Google full-screen ad. */
open class GoogleFullscreenRewardedAdapter(private val ad: GoogleFullscreenAd, private val id: String?) : RewardedAdapter() {
    override var networkImpressionAware: Boolean = true
    override fun isReady(): Boolean = ad.isLoaded
    override fun onLoad() = ad.load { loadListener.report(it, id) }
    /**
     * The reward listener is handed over at show time; GoogleRewardedAd calls its onEarnReward
     * when the user earns the reward.
     */
    override fun onShowed(activity: Activity) = ad.show(activity, showListener, rewardListener)
    override fun onDestroy() = ad.destroy()
}

/** A banner adapter over one Google banner view. */
open class GoogleBannerViewAdapter(private val ad: GoogleBannerAd, private val id: String?) : BannerAdapter {
    override var loadListener: LoadableListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = true
    /**
     * Reading and writing go straight to the banner wrapper, so its impression and click callbacks
     * reach the listener set last, even one set after load.
     */
    override var showListener: AdapterShowListener?
        get() = ad.showListener
        set(value) {
            ad.showListener = value
        }

    /**
     * view is set only on success, so a failed load leaves it null; a repeat load after success
     * answers at once and sets the same AdView again.
     */
    override fun load() = ad.load { result ->
        if (result is Either.Success) view = ad.adView
        loadListener.report(result, id)
    }

    /**
     * Clearing view after destroying the AdView keeps the adapter from handing out the destroyed
     * view.
     */
    override fun destroy() {
        ad.destroy()
        view = null
    }
}

// The Ad Manager network's (waterfall) adapters: built from the instance's parsed request.

class GoogleInterstitialAdapter(
    adRequest: BidRequest,
    applicationContext: Context,
    extras: AdRequest,
    waterfallProviderRef: WeakReference<Activity>,
) : GoogleFullscreenInterstitialAdapter(
    GoogleInterstitialAd(applicationContext, adRequest.loadAdUnitId, adRequest::toGmaRequest, adRequest.useInterstitialOptions),
    extras.id
)

/**
 * Immersive mode is on only when the params held the rewarded options key, whatever its value; the
 * id reported with each load is the AdRequest's id.
 */
class GoogleRewardedAdapter(
    adRequest: BidRequest,
    applicationContext: Context,
    extras: AdRequest,
    waterfallProviderRef: WeakReference<Activity>,
) : GoogleFullscreenRewardedAdapter(
    GoogleRewardedAd(applicationContext, adRequest.loadAdUnitId, adRequest::toGmaRequest, adRequest.useRewardedOptions),
    extras.id
)

/**
 * The AdView is sized from the given BannerSize and created when the adapter is built, before any
 * load.
 */
class GoogleBannerAdapter(
    size: BannerSize,
    adRequest: BidRequest,
    applicationContext: Context,
    extras: AdRequest,
    waterfallProviderRef: WeakReference<Activity>,
) : GoogleBannerViewAdapter(GoogleBannerAd(applicationContext, adRequest.loadAdUnitId, size, adRequest::toGmaRequest), extras.id)

/**
 * Unlike the other waterfall adapters, this one holds its wrapper itself; app-open ads never use
 * immersive mode and never get a reward listener.
 */
class GoogleAppOpenAdapter(
    adRequest: BidRequest,
    applicationContext: Context,
    private val extras: AdRequest,
    waterfallProviderRef: WeakReference<Activity>,
) : AppOpenAdapter() {
    private val ad = GoogleAppOpenAd(applicationContext, adRequest.loadAdUnitId, adRequest::toGmaRequest)
    override var networkImpressionAware: Boolean = true
    override fun isReady(): Boolean = ad.isLoaded
    override fun onLoad() = ad.load { loadListener.report(it, extras.id) }
    override fun onShowed(activity: Activity) = ad.show(activity, showListener, null)
    override fun onDestroy() = ad.destroy()
}

/** A Google native ad, registered with a NativeAdView placed in the caller's NativeView. */
class GoogleNativeAdapter(
    private val adRequest: BidRequest,
    private val applicationContext: Context,
    private val extras: AdRequest,
    waterfallProviderRef: WeakReference<Activity>,
) : NativeAdapter {
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    private var nativeAd: NativeAd? = null

    /**
     * Each call builds a new AdLoader and sends a new GMA request built from the BidRequest.
     */
    override fun load() {
        AdLoader.Builder(applicationContext, adRequest.loadAdUnitId)
            .forNativeAd { ad ->
                nativeAd = ad
                // The load info carries the AdRequest id and the serving mediation adapter's class
                // name, which is null when the ad has no response info.
                loadListener?.onLoaded(AdapterLoadInfo(extras.id, ad.responseInfo?.mediationAdapterClassName))
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    loadListener?.onFailedToLoad(error.toAdapterLoadError())
                }

                // Impressions and clicks from Google go to the show listener, while render reports
                // onShowed.
                override fun onAdImpression() {
                    showListener?.onNetworkImpression()
                }

                override fun onAdClicked() {
                    showListener?.onClicked()
                }
            })
            .build()
            .loadAd(adRequest.toGmaRequest())
    }

    override fun isReady(): Boolean = nativeAd != null

    override suspend fun render(nativeView: NativeView, adSpace: String?): Either<AdapterShowError, NativeAdapterView> {
        val ad = nativeAd ?: return error(AdapterShowError.ShowFailed(errorName = "NOT_LOADED"))
        // The view is created in the application context, and only the NativeAd is bound to it
        // before it is added under the NativeView's root.
        val adView = NativeAdView(applicationContext)
        adView.setNativeAd(ad)
        (nativeView.root as? ViewGroup)?.addView(adView)
        XMediatorLogger.debug(AdConstants.category) { "native ad rendered: ${ad.headline} in $adSpace" }
        showListener?.onShowed()
        return success(NativeAdapterView(adView, emptySet()))
    }

    override fun destroy() {
        // Destroying the NativeAd and clearing it makes isReady false and makes a later render
        // answer NOT_LOADED.
        nativeAd?.destroy()
        nativeAd = null
    }
}

// The client-bidding network's adapters: the ad was loaded by the bid (the "google-ad" param).

class InterstitialAdapter2(
    placementId: String,
    googleAd: InterstitialAdWrapper,
    subNetworkName: String?,
    options: InterstitialOptions?,
) : GoogleFullscreenInterstitialAdapter(googleAd.ad, placementId)

/**
 * Wraps the rewarded ad the bid holds; the placement id is what report passes as the first value
 * of the load info.
 */
class RewardedAdapter2(
    placementId: String,
    subNetworkName: String?,
    googleAd: RewardedAdWrapper,
    adRequest: AdRequest,
    options: RewardedOptions?,
) : GoogleFullscreenRewardedAdapter(googleAd.ad, placementId)

/**
 * Wraps the banner the bid holds; its view becomes available once the wrapper reports a successful
 * load.
 */
class BannerAdapter2(
    placementId: String,
    subNetworkName: String?,
    googleAd: BannerAdWrapper,
    options: BannerOptions?,
) : GoogleBannerViewAdapter(googleAd.ad, placementId)
