/*
 * Wraps a Chartboost banner as a mediation BannerAdapter. load builds the Banner, exposes it as
 * view and starts caching. The SDK then answers through one BannerCallback, which reports load
 * success or failure to loadListener and, on success, shows the banner at once. Show, impression
 * and click events go to showListener, and destroy detaches the banner and clears view.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.content.Context
import android.view.View
import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostLoadParams
import com.drabenex.xmediator.mediation.chartboost.utils.categoryName

internal class ChartboostBannerAdapter(
    private val applicationContext: Context,
    private val params: ChartboostLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * Kept true because the network's own impression event, onImpressionRecorded, is forwarded to
     * showListener.
     */
    override var networkImpressionAware: Boolean = true
    private var banner: Banner? = null

    override fun load() {
        XMediatorLogger.debug(Category.categoryName) { "onLoad" }

        // A new Banner is built on every load with the application context, the configured
        // location and mediation info, and the size mapped by toBannerSize.
        banner = Banner(
            applicationContext,
            params.adLocation,
            bannerSize.toBannerSize(),
            chartboostBannerCallBack,
            params.mediation
        )

        // The Banner itself is the view handed to the host, set before caching so it already
        // exists when loading reports success.
        view = banner
        banner?.cache()
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.categoryName) { "onDestroy" }
        banner?.detach()
        view = null
    }

    /**
     * Initialized during construction, so it is already set when load passes it to the Banner.
     */
    private val chartboostBannerCallBack = object : BannerCallback {
        override fun onAdLoaded(cacheEvent: CacheEvent, cacheError: CacheError?) {
            if (cacheError == null) {
                XMediatorLogger.debug(Category.categoryName) { "onAdLoaded" }
                loadListener?.onLoaded()
                // The host makes no separate show call for banners: once caching succeeds, show is
                // called right after the load is reported.
                banner?.show()
            } else {
                XMediatorLogger.warning(Category.categoryName) { "onFailedToLoad: with code ${cacheError.code.name} -> ${cacheError.exception?.message}" }
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(errorName = cacheError.code.name)
                )
            }
        }

        override fun onImpressionRecorded(event: ImpressionEvent) {
            XMediatorLogger.debug(Category.categoryName) { "onImpressionRecorded" }
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(clickEvent: ClickEvent, clickError: ClickError?) {
            XMediatorLogger.debug(Category.categoryName) { "onAdClicked" }
            // A click that carries an error is logged but not reported.
            if (clickError == null) {
                showListener?.onClicked()
            }
        }

        override fun onAdRequestedToShow(showEvent: ShowEvent) {}

        override fun onAdShown(showEvent: ShowEvent, error: ShowError?) {
            if (error == null) {
                showListener?.onShowed()
            } else {
                // A show error is mapped to ShowFailed using the error code's name.
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = error.code.name))
                XMediatorLogger.warning(Category.categoryName) { "onFailedToShow: with code ${error.code.name} -> ${error.exception?.message}" }
            }
        }
    }
}

/**
 * Maps the mediation size to Chartboost's: Phone gives STANDARD, Tablet gives LEADERBOARD, Mrec
 * gives MEDIUM, and any other size falls back to STANDARD.
 */
private fun BannerSize.toBannerSize(): Banner.BannerSize =
    when (this) {
        is BannerSize.Phone -> Banner.BannerSize.STANDARD
        is BannerSize.Tablet -> Banner.BannerSize.LEADERBOARD
        is BannerSize.Mrec -> Banner.BannerSize.MEDIUM
        else -> Banner.BannerSize.STANDARD
    }
