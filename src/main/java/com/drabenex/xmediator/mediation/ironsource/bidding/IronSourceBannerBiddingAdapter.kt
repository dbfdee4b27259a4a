/*
 * Connects the mediation layer's banner contract to the ironSource bidding banner loader. load()
 * builds a request from the weakly held activity, the instance id, the bid payload and a mapped
 * size, then passes it to BannerAdLoader together with one inner Listener object. On success that
 * same object is attached to the returned view, so it receives both load-phase and view-phase
 * events. The loaded view is stored in bannerAdView and exposed through view before loadListener
 * is told, and destroy() detaches the listener and releases both references.
 */
package com.drabenex.xmediator.mediation.ironsource.bidding

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.AdSize
import com.unity3d.ironsourceads.banner.BannerAdLoader
import com.unity3d.ironsourceads.banner.BannerAdLoaderListener
import com.unity3d.ironsourceads.banner.BannerAdRequest
import com.unity3d.ironsourceads.banner.BannerAdView
import com.unity3d.ironsourceads.banner.BannerAdViewListener
import java.lang.ref.WeakReference

internal class IronSourceBannerBiddingAdapter(
    private val activityReference: WeakReference<Activity>,
    private val instanceId: String,
    private val payload: String,
    private val bannerSize: BannerSize,
) : BannerAdapter {
    /**
     * Both listeners are read with safe calls, so any event that arrives while its listener is
     * null is dropped, not queued.
     */
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = false
    override var view: View? = null

    private val listener: Listener = Listener()
    /**
     * Holds the loaded ironSource view from onBannerAdLoaded until destroy(). It is null before a
     * successful load and after destroy.
     */
    private var bannerAdView: BannerAdView? = null

    override fun destroy() {
        // Detaching first means a view that is being torn down can no longer deliver click or
        // shown events to showListener.
        bannerAdView?.setListener(null)
        bannerAdView?.destroy()
        bannerAdView = null
        // Clearing view stops the caller from keeping a banner that has already been destroyed.
        view = null
    }

    override fun load() {
        XMediatorLogger.debug(Category.ironSource) { loadLogMessage() }
        // If the activity has been garbage-collected, the load fails at once with MISSING_ACTIVITY
        // and no ironSource request is sent.
        val activity = activityReference.get()
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = "MISSING_ACTIVITY",
                )
            )
            return
        }

        // The banner request takes the activity as its context, along with this instance's bid
        // payload and the size produced by toAdSize.
        val request = BannerAdRequest.Builder(activity, instanceId, payload, bannerSize.toAdSize()).build()
        BannerAdLoader.loadAd(request, listener)
    }

    /**
     * For example, BannerSize.Tablet yields AdSize.leaderboard(). Any size outside the three named
     * cases falls back to the standard banner.
     */
    private fun BannerSize.toAdSize(): AdSize = when (this) {
        BannerSize.Mrec -> AdSize.mediumRectangle()
        BannerSize.Phone -> AdSize.banner()
        BannerSize.Tablet -> AdSize.leaderboard()
        else -> AdSize.banner()
    }

    /**
     * A single object serves as both loader listener and view listener, so the load and the later
     * view events share access to the adapter's fields.
     */
    private inner class Listener : BannerAdLoaderListener, BannerAdViewListener {
        override fun onBannerAdLoaded(ironSourceBannerAdView: BannerAdView) {
            XMediatorLogger.info(Category.ironSource) { loadedLogMessage(ironSourceBannerAdView) }
            // Attaching here routes the view's clicks and shows through this object to
            // showListener.
            ironSourceBannerAdView.setListener(this)

            bannerAdView = ironSourceBannerAdView
            // The view is published before onLoaded fires, so a caller that reacts to onLoaded can
            // already read it.
            view = bannerAdView
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    creativeId = ironSourceBannerAdView.adInfo.adId,
                )
            )
        }

        override fun onBannerAdLoadFailed(ironSourceError: IronSourceError) {
            XMediatorLogger.info(Category.ironSource) { loadFailedLogMessage(ironSourceError) }
            // ironSource's error code and message pass through unchanged as the adapter code and
            // the message.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = ironSourceError.errorCode,
                    message = ironSourceError.errorMessage,
                )
            )
        }

        override fun onBannerAdClicked(bannerAd: BannerAdView) {
            XMediatorLogger.debug(Category.ironSource) { clickedLogMessage(bannerAd) }
            showListener?.onClicked()
        }

        override fun onBannerAdShown(bannerAd: BannerAdView) {
            XMediatorLogger.debug(Category.ironSource) { shownLogMessage(bannerAd) }
            showListener?.onShowed()
        }

        private fun loadedLogMessage(ironSourceBannerAdView: BannerAdView) =
            "onBannerAdLoaded: ${ironSourceBannerAdView.adInfo}"

        private fun loadFailedLogMessage(ironSourceError: IronSourceError) =
            "onBannerAdLoadFailed: $ironSourceError"

        private fun clickedLogMessage(bannerAd: BannerAdView) = "onBannerAdClicked: ${bannerAd.adInfo}"

        private fun shownLogMessage(bannerAd: BannerAdView) = "onBannerAdShown: ${bannerAd.adInfo}"
    }

    private fun loadLogMessage() = "Banner bidding adapter load() called"
}
