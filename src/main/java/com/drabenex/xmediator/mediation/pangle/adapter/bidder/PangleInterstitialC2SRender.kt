/*
 * Presents a Pangle interstitial that has already loaded and relays its lifecycle to the mediation
 * layer's listeners. onLoad marks the bid as won at the price from the ad's extra info and reports
 * the ad loaded. onShowed attaches an interaction listener and then shows the ad on the given
 * activity. Show, click and dismiss events are forwarded to showListener, which is read when each
 * event fires. onDestroy logs and detaches the interaction listener.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleC2sCategory

internal class PangleInterstitialC2SRender(
    private var interstitialAd: PAGInterstitialAd
) : InterstitialAdapter() {

    private val adTypeName: String = "Interstitial"

    override fun onShowed(activity: Activity) {
        activity.apply {
            // The listener is attached before show is called, so the show event itself is
            // delivered.
            interstitialAd.setAdInteractionListener(interactionListener())
            interstitialAd.show(activity)
        }
    }

    override fun isReady(): Boolean {
        // Reports ready unconditionally, without asking the Pangle ad.
        return true
    }

    private fun interactionListener(): PAGInterstitialAdInteractionListener =
        object : PAGInterstitialAdInteractionListener {
            override fun onAdShowed() {
                XMediatorLogger.debug(Category.pangleC2sCategory) { showLogMessage() }
                // Forwarded to showListener as well as logged.
                showListener?.onShowed()
            }

            override fun onAdClicked() {
                XMediatorLogger.debug(Category.pangleC2sCategory) { clickLogMessage() }
                showListener?.onClicked()
            }

            override fun onAdDismissed() {
                XMediatorLogger.debug(Category.pangleC2sCategory) { dismissLogMessage() }
                showListener?.onDismissed()
            }

            private fun dismissLogMessage(): String {
                return "$adTypeName: onAdDismissed"
            }

            private fun clickLogMessage(): String {
                return "$adTypeName: onAdClicked"
            }

            private fun showLogMessage(): String {
                return "$adTypeName: onAdShowed"
            }
        }

    private fun destroyLogMessage(): String {
        return "$adTypeName: onDestroy"
    }

    override fun onLoad() {
        // Reports the won bid to Pangle with the price it returned on load
        interstitialAd.win(interstitialAd.mediaExtraInfo["price"] as? Double)
        // Reported right after win, without waiting for a further load.
        loadListener?.onLoaded()
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.pangleC2sCategory) { destroyLogMessage() }
        // Detaching the listener stops later Pangle events from reaching showListener.
        interstitialAd.setAdInteractionListener(null)
    }
}
