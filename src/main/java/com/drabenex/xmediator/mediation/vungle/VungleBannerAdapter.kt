/*
 * Adapts a Vungle banner ad to the mediation BannerAdapter contract. load creates a BannerAd with
 * a context chosen by resolveContext, the placement id and a size mapped from BannerSize, then
 * loads it with the bid markup; the shared bannerListener forwards SDK events to loadListener and
 * showListener, which callers assign. The view becomes available only after onAdLoaded, and
 * destroy finishes the ad, detaches the listener and clears both bannerAd and view.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.getVungleCategory
import com.vungle.ads.BannerAd
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BannerAdSize
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleError
import java.lang.ref.WeakReference

internal class VungleBannerAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val application: Application,
    private val loadParams: VungleLoadParams,
    private val bannerSize: BannerSize,
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    private var bannerAd: BannerAd? = null
    /**
     * Starts true; onAdImpression forwards the network's impression to showListener.
     */
    override var networkImpressionAware: Boolean = true

    override var view: View? = null
    override var showListener: AdapterShowListener? = null

    /**
     * Calling destroy before load, or twice, does nothing because every step is null-safe.
     */
    override fun destroy() {
        bannerAd?.finishAd()
        bannerAd?.setAdListener(null)
        bannerAd = null
        view = null
    }

    override fun load() {
        // Each load replaces bannerAd with a new instance; the listener is attached before load so
        // callbacks from that load reach it.
        bannerAd = BannerAd(loadParams.resolveContext(), loadParams.placementId, bannerSize.toBannerAdSize()).apply {
            setAdListener(bannerListener)
            load(loadParams.adMarkup)
        }
    }

    // Falls back to the application context when the activity is no longer available.
    private fun VungleLoadParams.resolveContext(): Context = if (useApplicationContextForBanner) {
        // When the flag is set the activity reference is not consulted at all.
        XMediatorLogger.debug(Category.getVungleCategory()) { "Using application context to load banner ad." }
        application
    } else {
        activityWeakReference.get() ?: application
    }

    /**
     * Declared as a property so the same listener instance is reused across loads; showListener
     * and loadListener are read at callback time, so assignments made after load still receive
     * events.
     */
    private val bannerListener = object : BannerAdListener {
        override fun onAdClicked(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.getVungleCategory()) { "Banner.OnClicked for: ${baseAd.placementId}" }
            showListener?.onClicked()
        }

        override fun onAdEnd(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.getVungleCategory()) { "Banner.OnDismissed for: ${baseAd.placementId}" }
            showListener?.onDismissed()
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.info(Category.getVungleCategory()) { "Banner.LoadOnError: Code ${adError.code} - ${adError.errorMessage}" }
            // The Vungle error code and message pass through unchanged into RequestFailed.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adError.code, message = adError.errorMessage))
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.error(Category.getVungleCategory()) { "Banner.ShowOnError: Code ${adError.code} - ${adError.errorMessage}" }
            // Unlike the load failure, the show error uses localizedMessage rather than
            // errorMessage.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(adError.code, adError.localizedMessage))
        }

        override fun onAdImpression(baseAd: BaseAd) {
            XMediatorLogger.info(Category.getVungleCategory()) { "Banner.OnNetworkImpression for: ${baseAd.placementId}" }
            showListener?.onNetworkImpression()
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.getVungleCategory()) { "Banner.OnLeftApplication for: ${baseAd.placementId}" }
        }

        override fun onAdLoaded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.getVungleCategory()) { "Banner.Loaded for: ${baseAd.placementId}, creativeId: ${baseAd.creativeId}" }
            // The view is read from the current bannerAd, not from baseAd, and stays null until
            // this callback fires.
            view = bannerAd?.bannerView
            loadListener?.onLoaded(bannerAd?.creativeId)
        }

        override fun onAdStart(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.getVungleCategory()) { "Banner.OnShowed for: ${baseAd.placementId}" }
        }
    }
}

/**
 * Maps Phone to BANNER, Tablet to BANNER_LEADERBOARD and Mrec to VUNGLE_MREC; any other size falls
 * back to BANNER.
 */
private fun BannerSize.toBannerAdSize(): BannerAdSize = if (this == BannerSize.Phone) {
    BannerAdSize.BANNER
} else if (this == BannerSize.Tablet) {
    BannerAdSize.BANNER_LEADERBOARD
} else if (this == BannerSize.Mrec) {
    BannerAdSize.VUNGLE_MREC
} else {
    BannerAdSize.BANNER
}
