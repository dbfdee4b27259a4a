/*
 * Wraps a Pangle banner that has already loaded and forwards its events to the mediation
 * listeners. load marks the bid as won at the price from the ad's extra info, attaches an
 * interaction listener, exposes the banner's view and then reports readiness. Clicks and
 * dismissals are relayed to showListener, which is read when each event fires, while the show
 * event is only logged. destroy hands release to the Pangle ad.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleC2sCategory

internal class PangleBannerC2SRender(
    private var bannerAd: PAGBannerAd
) : BannerAdapter {

    private val adTypeName: String = "Banner"

    /**
     * Stays null until load assigns the Pangle banner view.
     */
    override var view: View? = null

    override var showListener: AdapterShowListener? = null

    /**
     * This class never changes it.
     */
    override var networkImpressionAware: Boolean = false

    private fun interactionListener(): PAGBannerAdInteractionListener =
        object : PAGBannerAdInteractionListener {
            override fun onAdClicked() {
                XMediatorLogger.debug(Category.pangleC2sCategory) { clickLogMessage() }
                // Uses a safe call, so events that arrive while no showListener is set are
                // dropped.
                showListener?.onClicked()
            }

            override fun onAdDismissed() {
                XMediatorLogger.debug(Category.pangleC2sCategory) { dismissLogMessage() }
                showListener?.onDismissed()
            }

            override fun onAdShowed() {
                // Only logged here; no showListener callback is made for this event.
                XMediatorLogger.debug(Category.pangleC2sCategory) { showLogMessage() }
            }

            private fun dismissLogMessage() =
                "$adTypeName: onAdDismissed"

            private fun clickLogMessage() =
                "$adTypeName: onAdClicked"

            private fun showLogMessage() =
                "$adTypeName: onAdShowed"
        }

    /**
     * Notified at the end of load, after view is set.
     */
    override var loadListener: LoadableListener? = null

    override fun destroy() {
        bannerAd.destroy()
    }

    override fun load() {
        // Reports the won bid to Pangle with the price it returned on load
        bannerAd.win(bannerAd.mediaExtraInfo["price"] as? Double)
        // The listener is attached before the view is exposed, so events from the displayed banner
        // reach it.
        bannerAd.setAdInteractionListener(interactionListener())
        view = bannerAd.bannerView
        // Ready is reported after the interaction listener and view are set, so a listener that
        // reads view at once gets the banner.
        loadListener?.onLoaded()
    }
}
