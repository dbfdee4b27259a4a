/*
 * Loads and shows MAX banner views for the core's banner adapters. MaxCachedBannerAd owns one
 * MaxAdView built from a request and keeps the pending load callback and the loaded ad. It also
 * relays display and click events to the current show listener. MaxBannerAdapter exposes the view
 * only after a successful load and routes its showListener property straight to the cached ad.
 * load configures placement, extras and refresh on the view right before loadAd, and destroy drops
 * every callback before destroying the view.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * A MAX banner view, loaded once (at bid time or by its adapter); it is the one listener of its
 * view and reports to whoever loads and shows it.
 */
class MaxCachedBannerAd(val request: MaxBannerRequest) : MaxAdViewAdListener {
    /**
     * Created together with this object, so the format is fixed by the request's banner size: Mrec
     * becomes MREC, Tablet becomes LEADER, and any other size becomes BANNER.
     */
    val adView: MaxAdView = MaxAdView(request.adUnitId, request.bannerSize.toMaxAdFormat(), request.context)
    /**
     * Holds only the latest load's callback and is cleared after one answer, so each load is
     * answered at most once.
     */
    private var loadCallback: ((Either<AdapterLoadError, MaxAd>) -> Unit)? = null
    var loadedAd: MaxAd? = null
        private set
    var showListener: AdapterShowListener? = null

    fun load(callback: (Either<AdapterLoadError, MaxAd>) -> Unit) {
        val loaded = loadedAd
        when {
            // Unlike the full-screen ads, there is no readiness check here: once a banner has
            // loaded, every later load answers with that same ad without reloading.
            loaded != null -> callback(success(loaded))
            // A disabled format answers at once with FORMAT_DISABLED and never touches the view.
            !request.enabled -> callback(error(AdapterLoadError.RequestFailed(errorName = "FORMAT_DISABLED")))
            else -> {
                loadCallback = callback
                adView.setListener(this)
                request.placement?.let { adView.setPlacement(it) }
                // Sent on every load as the string "true" or "false".
                adView.setExtraParameter("adaptive_banner", request.adaptive.toString())
                request.extras.forEach { (key, value) -> adView.setExtraParameter(key, value.toString()) }
                // Postbid values are passed as local extras with their objects kept, while request
                // extras are turned into strings.
                request.postbid.forEach { (key, value) -> adView.setLocalExtraParameter(key, value) }
                // stopAutoRefresh is called, before loadAd, only when autoRefresh is false;
                // otherwise the view's refresh is left untouched.
                if (!request.autoRefresh) adView.stopAutoRefresh()
                adView.loadAd()
            }
        }
    }

    fun destroy() {
        loadCallback = null
        showListener = null
        // The view's listener is detached only when this flag is on. Both callbacks were already
        // nulled above, so later events reach no listener either way.
        if (MaxFeatureFlags.fixBannerDestroyEnabled) adView.setListener(null)
        adView.destroy()
    }

    override fun onAdLoaded(ad: MaxAd) {
        XMediatorLogger.debug(request.logTag) { "banner onAdLoaded: $ad" }
        // Stored before the callback runs, so a load issued from inside the callback answers at
        // once with this ad.
        loadedAd = ad
        loadCallback?.invoke(success(ad))
        loadCallback = null
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        XMediatorLogger.info(request.logTag) { "banner onAdLoadFailed: ${error.code} -> ${error.message}" }
        // MAX's code and message are carried in RequestFailed, with its middle field left null.
        loadCallback?.invoke(error(AdapterLoadError.RequestFailed(error.code, null, error.message)))
        loadCallback = null
    }

    override fun onAdDisplayed(ad: MaxAd) {
        showListener?.onShowed()
        // The impression value is revenue times 1000; for example, revenue 0.002 reports 2.0.
        showListener?.onNetworkImpression(AdapterImpressionInfo((ad.revenue * 1000).toFloat()))
    }

    override fun onAdClicked(ad: MaxAd) {
        showListener?.onClicked()
    }

    /**
     * Hide, display failure, expand and collapse events are not reported to the show listener.
     */
    override fun onAdHidden(ad: MaxAd) {}
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
    override fun onAdExpanded(ad: MaxAd) {}
    override fun onAdCollapsed(ad: MaxAd) {}

    private fun BannerSize.toMaxAdFormat(): MaxAdFormat = when (this) {
        BannerSize.Mrec -> MaxAdFormat.MREC
        BannerSize.Tablet -> MaxAdFormat.LEADER
        else -> MaxAdFormat.BANNER
    }
}

/** The MAX banner an adapter shows, from a bid's cached ad or loaded by the adapter. */
class MaxBannerAd(val cached: MaxCachedBannerAd)

/**
 * Keeps no show listener of its own. Reading or setting it goes to the cached ad, so display and
 * click events reach whichever listener was set last.
 */
open class MaxBannerAdapter(private val ad: MaxBannerAd) : BannerAdapter {
    override var loadListener: LoadableListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = true
    override var showListener: AdapterShowListener?
        get() = ad.cached.showListener
        set(value) {
            ad.cached.showListener = value
        }

    override fun load() {
        ad.cached.load { result ->
            when (result) {
                is Either.Success -> {
                    // view is set only on success, so it stays null after a failed or
                    // still-pending load.
                    view = ad.cached.adView
                    loadListener?.onLoaded(AdapterLoadInfo(result.value.creativeId, result.value.networkName))
                }
                is Either.Error -> loadListener?.onFailedToLoad(result.error)
            }
        }
    }

    override fun destroy() {
        // Destroys the MaxAdView and its callbacks, then clears view so the host no longer gets
        // it.
        ad.cached.destroy()
        view = null
    }
}

/**
 * The postbid banner, whose cached ad is built from the instance's own request.
 */
class BannerAdapter2(request: MaxBannerRequest) : MaxBannerAdapter(MaxBannerAd(MaxCachedBannerAd(request)))

/** The zone-based AppLovin network's banner: a MAX banner of the zone's ad unit. */
class AppLovinBannerAdapter(zoneId: AppLovinZoneId, bannerSize: BannerSize) : MaxBannerAdapter(
    MaxBannerAd(
        MaxCachedBannerAd(
            MaxBannerRequest(
                zoneId.value, null, bannerSize, AppLovinConstants.logTag, emptyMap(),
                bannerSize is BannerSize.Adaptive, true, true, DependencyContainer.application(), emptyMap()
            )
        )
    )
)
