/*
 * Wraps a DraraTix banner view as a mediation `BannerAdapter`. `load` builds a view sized from the
 * requested `BannerSize`, attaches the shared listener, publishes the view and asks the SDK for an
 * ad. The SDK's yes/no answer is reported to `loadListener`. Later SDK events (open, click,
 * impression, close) are forwarded to `showListener`, and `destroy` releases the view. The
 * activity is held through a weak reference, so a load made after it is gone fails at once without
 * creating a view.
 */
package com.drabenex.xmediator.mediation.draratix

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.draratix.utils.debug
import com.drabenex.xmediator.mediation.draratix.utils.info
import com.draratix.android.sdk.banner.DraraTixBannerListener
import com.draratix.android.sdk.banner.DraraTixBannerSize
import com.draratix.android.sdk.banner.DraraTixBannerView
import java.lang.ref.WeakReference

@Suppress("unused")
internal class DraraTixBannerAdapter(
    private val loadParams: DraraTixLoadParams,
    private val context: WeakReference<Activity>,
    private val bannerSize: BannerSize
) : BannerAdapter {
    override var loadListener: LoadableListener? = null
    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware = false
    /**
     * After a successful `load`, this is the same object as `view`. It is kept typed as the SDK
     * class so `destroy` can call the SDK's own `destroy` on it.
     */
    private var bannerView: DraraTixBannerView? = null

    /**
     * Tears down the SDK view first, then drops both references, so a later `load` starts from a
     * fresh view.
     */
    override fun destroy() {
        debug(TAG) { "call destroy()" }
        bannerView?.destroy()
        bannerView = null
        view = null
    }

    override fun load() {
        debug(TAG) { "call load()" }
        val context = this.context.get()
        if (context == null) {
            // The activity was collected, so no view exists and `destroy` stays a no-op.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(message = "MISSING_ACTIVITY")
            )
        } else {
            val view = DraraTixBannerView(
                context = context,
                bannerSize = getBannerSize(),
                placementName = loadParams.placementId
            )
            view.setListener(bannerListener)
            // `view` is published before `loadAd` is called, so it is already set whenever the
            // load callback reports success.
            this.view = view
            view.loadAd {
                debug(TAG) { "call isAdAvailable $it" }
                // `it` is the SDK's availability flag. `true` reports a load, and `false` reports
                // an `AD_NOT_AVAILABLE` request failure.
                if (it) {
                    loadListener?.onLoaded(AdapterLoadInfo())
                } else {
                    loadListener?.onFailedToLoad(
                        AdapterLoadError.RequestFailed(message = "AD_NOT_AVAILABLE")
                    )
                }
            }
            bannerView = view
        }
    }

    /**
     * Maps the mediation size to an SDK size, for example `Tablet` to leaderboard and `Mrec` to
     * medium rectangle. Any other size falls back to the standard banner.
     */
    private fun getBannerSize(): DraraTixBannerSize {
        return when (bannerSize) {
            BannerSize.Phone -> DraraTixBannerSize.DraraTixAdSizeBanner
            BannerSize.Tablet -> DraraTixBannerSize.DraraTixAdSizeLeaderboard
            BannerSize.Mrec -> DraraTixBannerSize.DraraTixAdSizeMediumRectangle
            else ->DraraTixBannerSize.DraraTixAdSizeBanner
        }
    }

    /**
     * Translates SDK banner events into show-listener calls: opened becomes shown, closed becomes
     * dismissed and impression becomes network impression. Leaving the application is only logged.
     */
    private val bannerListener: DraraTixBannerListener = object : DraraTixBannerListener {

        override fun onAdClicked(view: DraraTixBannerView) {
            info(TAG) { "callback onAdClicked view -> ${view.placementName}" }
            showListener?.onClicked()
        }

        override fun onAdClosed(view: DraraTixBannerView) {
            info(TAG) { "callback onAdClosed > ${view.placementName}" }
            showListener?.onDismissed()
        }

        override fun onAdImpression(view: DraraTixBannerView) {
            info(TAG) { "callback onAdImpression > ${view.placementName}" }
            showListener?.onNetworkImpression()
        }

        override fun onAdLeftApplication(view: DraraTixBannerView) {
            info(TAG) { "callback onAdLeftApplication > ${view.placementName}" }
        }

        override fun onAdOpened(view: DraraTixBannerView) {
            info(TAG) { "callback onAdOpened > ${view.placementName}" }
            showListener?.onShowed()
        }
    }

    companion object {
        const val TAG = "Banner"
    }
}
