/*
 * Connects the Pangle interstitial SDK to the mediation layer's interstitial adapter contract.
 * onLoad requests an ad for the configured placement. The load listener then either stores the
 * returned ad and reports success, or passes the SDK's error on as a request failure. onShowed
 * attaches a fresh interaction listener and shows the stored ad, relaying shown, clicked and
 * dismissed events. onDestroy detaches that listener and drops the ad.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangleCategory

internal class PangleInterstitialAdapter(
    private val pangleLoadParams: PangleLoadParams
): InterstitialAdapter() {

    private val typeName = "Interstitial"

    /**
     * Stays null until the SDK's load callback delivers an ad, and again after onDestroy; it is
     * the only state isReady checks.
     */
    private var ad: PAGInterstitialAd? = null

    override fun isReady(): Boolean =
        ad != null

    private fun createInteractionListener() = object : PAGInterstitialAdInteractionListener {

        private fun clickLogMessage() = "$typeName: onAdClicked"

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.pangleCategory) { clickLogMessage() }
            showListener?.onClicked()
        }

        private fun dismissLogMessage() = "$typeName: onAdDismissed"

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.pangleCategory) { dismissLogMessage() }
            showListener?.onDismissed()
        }

        private fun showedLogMessage() = "$typeName: onAdShowed"

        override fun onAdShowed() {
            XMediatorLogger.debug(Category.pangleCategory) { showedLogMessage() }
            showListener?.onShowed()
        }
    }

    private fun createLoadListener() = object : PAGInterstitialAdLoadListener {

        private fun loadedLogMessage() = "$typeName: onAdLoaded"

        override fun onAdLoaded(ad: PAGInterstitialAd) {
            XMediatorLogger.info(Category.pangleCategory) { loadedLogMessage() }
            // The ad is stored before onLoaded is called, so isReady already returns true when the
            // mediation layer reacts to the success.
            this@PangleInterstitialAdapter.ad = ad
            loadListener?.onLoaded()
        }

        private fun loadFailLogMessage(code: Int, message: String?) =
            "$typeName: load fail Code: $code Message: $message"

        // The SDK's code and message go into RequestFailed unchanged, and no ad is stored on this
        // path.
        override fun onError(code: Int, message: String?) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(adapterCode = code, message = message)
            )
            XMediatorLogger.warning(Category.pangleCategory) { loadFailLogMessage(code, message) }
        }

    }

    private fun loadLogMessage() = "$typeName: onLoad"

    override fun onLoad() {
        XMediatorLogger.debug(Category.pangleCategory) { loadLogMessage() }
        val adRequest = PAGInterstitialRequest()
        // A new request and listener are built on every call; the outcome comes only through the
        // listener, since loadAd's return is not used.
        PAGInterstitialAd.loadAd(pangleLoadParams.placementId, adRequest, createLoadListener())
    }

    private fun showLogMessage() = "$typeName: onShowed"

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.pangleCategory) { showLogMessage() }
        // The listener is attached before show so that show-time callbacks reach it; if no ad has
        // loaded, both safe calls are skipped and no show event is sent.
        ad?.setAdInteractionListener(createInteractionListener())
        ad?.show(activity)
    }

    private fun destroyLogMessage() = "$typeName: onDestroy"

    override fun onDestroy() {
        XMediatorLogger.debug(Category.pangleCategory) { destroyLogMessage() }
        // Detaching the listener first keeps later SDK events for this ad from being forwarded;
        // clearing ad then makes isReady return false.
        ad?.setAdInteractionListener(null)
        ad = null
    }
}
