/*
 * Bridges a BidMachine banner into the mediation BannerAdapter contract. load builds a BannerView,
 * publishes it through view and registers one BannerListener before requesting the ad. That
 * listener turns each SDK callback into a call on loadListener for the load outcome or on
 * showListener for impressions, clicks and show failures. destroy releases the request and the
 * banner and clears view, so the host should not reuse view afterwards.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import android.content.Context
import android.view.View

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.stack.utils.stackLogTag

import io.bidmachine.banner.BannerListener
import io.bidmachine.banner.BannerRequest
import io.bidmachine.banner.BannerView
import io.bidmachine.utils.BMError

/**
 * The BannerRequest arrives already built; this class only loads it and later destroys it.
 */
internal class StackBannerAdapter(
    private val bannerRequest: BannerRequest,
    private val applicationContext: Context
) : BannerAdapter {
    override var loadListener: LoadableListener? = null
    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    /**
     * True because impressions are reported by the SDK's onAdImpression callback and forwarded as
     * onNetworkImpression rather than derived from the view being shown.
     */
    override var networkImpressionAware: Boolean = true
    private var bannerView: BannerView? = null

    private val listener = object : BannerListener {
        override fun onAdLoaded(bannerView: BannerView) {
            XMediatorLogger.debug(Category.stackLogTag()) { "onLoaded" }
            // The creative id comes from the request's auction result and is passed as null when
            // no auction result is present.
            loadListener?.onLoaded(bannerRequest.auctionResult?.creativeId)
        }

        override fun onAdLoadFailed(bannerView: BannerView, error: BMError) {
            XMediatorLogger.debug(Category.stackLogTag()) { "onFailedToLoad: Banner ${error.code}-${error.message}" }
            // The SDK's error code and message are copied unchanged into RequestFailed.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(adapterCode = error.code, message = error.message)
            )
        }

        override fun onAdImpression(bannerView: BannerView) {
            XMediatorLogger.debug(Category.stackLogTag()) { "onNetworkImpression" }
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(bannerView: BannerView) {
            XMediatorLogger.debug(Category.stackLogTag()) { "onClicked" }
            showListener?.onClicked()
        }

        // Expiry is only logged here; neither listener hears of it, unlike the interstitial and
        // rewarded adapters, which turn it into a show failure.
        override fun onAdExpired(bannerView: BannerView) {
            XMediatorLogger.warning(Category.stackLogTag()) { "onAdExpired: ${bannerRequest.auctionResult?.creativeFormat}-${bannerRequest.auctionResult?.id}" }
        }

        override fun onAdShowFailed(bannerView: BannerView, error: BMError) {
            XMediatorLogger.error(Category.stackLogTag()) { "onFailedToShow: Banner ${error.code}-${error.message}" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(adapterCode = error.code, message = error.message)
            )
        }
    }

    override fun load() {
        // A new BannerView is created on each call, and view is set before loading starts, so view
        // is non-null while the request is pending and even after it fails.
        bannerView = BannerView(applicationContext)
        view = bannerView
        bannerView?.let {
            // Registering the listener before load ensures every callback for this request reaches
            // the adapter's listeners.
            it.setListener(this.listener)
            it.load(bannerRequest)
        }
    }

    override fun destroy() {
        // The request is released first, then the banner; only view is cleared, while bannerView
        // keeps its reference.
        bannerRequest.destroy()
        bannerView?.destroy()
        this.view = null
    }
}
