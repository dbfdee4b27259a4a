/*
 * Wraps a BidMachine interstitial in the InterstitialAdapter base class by filling in its onLoad,
 * onShowed, isReady and onDestroy hooks. onLoad creates the InterstitialAd, attaches the single
 * listener object and loads the supplied request. The listener relays SDK events to the inherited
 * loadListener and showListener. onShowed and isReady act on the ad from the latest onLoad; before
 * it, they do nothing or return false.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import android.app.Activity
import android.content.Context

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.stack.utils.stackLogTag

import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.utils.BMError

internal class StackInterstitialAdapter(
    private val interstitialRequest: InterstitialRequest,
    private val applicationContext: Context
) : InterstitialAdapter() {

    /**
     * Null until onLoad runs, which is why every later use goes through a safe call.
     */
    private var interstitialAd: InterstitialAd? = null

    private val listener = object : InterstitialListener {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            XMediatorLogger.debug(Category.stackLogTag()) { "onLoaded" }
            // The creative id is taken from the request's auction result and may be null.
            loadListener?.onLoaded(interstitialRequest.auctionResult?.creativeId)
        }

        override fun onAdLoadFailed(interstitialAd: InterstitialAd, error: BMError) {
            XMediatorLogger.debug(Category.stackLogTag()) { "onFailedToLoad: Interstitial ${error.code}-${error.message}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(adapterCode = error.code, message = error.message)
            )
        }

        // One impression yields two events in this order, onShowed then onNetworkImpression, so
        // showing is signalled when the SDK reports the impression, not when show is called.
        override fun onAdImpression(interstitialAd: InterstitialAd) {
            XMediatorLogger.debug(Category.stackLogTag()) { "onNetworkImpression" }
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onAdShowFailed(interstitialAd: InterstitialAd, error: BMError) {
            XMediatorLogger.error(Category.stackLogTag()) { "onFailedToShow: Interstitial ${error.code}-${error.message}" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    adapterCode = error.code,
                    message = error.message
                )
            )
        }

        override fun onAdClicked(interstitialAd: InterstitialAd) {
            XMediatorLogger.debug(Category.stackLogTag()) { "onClicked" }
            showListener?.onClicked()
        }

        // The finished flag is ignored; any close is reported as a dismissal.
        override fun onAdClosed(interstitialAd: InterstitialAd, finished: Boolean) {
            XMediatorLogger.debug(Category.stackLogTag()) { "onDismissed" }
            showListener?.onDismissed()
        }

        // Expiry becomes a show failure with the message "expired" and no adapter code, so the
        // show listener learns of it through onFailedToShow.
        override fun onAdExpired(interstitialAd: InterstitialAd) {
            XMediatorLogger.warning(Category.stackLogTag()) { "onAdExpired: ${interstitialRequest.auctionResult?.creativeFormat}-${interstitialRequest.auctionResult?.id}" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(message = "expired")
            )
        }
    }


    override fun onLoad() {
        val ad = InterstitialAd(applicationContext)
        interstitialAd = ad
        ad.setListener(this.listener)
        ad.load(interstitialRequest)
    }

    /**
     * The activity argument is unused; nothing happens if onLoad has not yet created an ad.
     */
    override fun onShowed(activity: Activity) {
        interstitialAd?.show()
    }

    override fun isReady(): Boolean {
        // False before onLoad and whenever the SDK's canShow returns false.
        return interstitialAd?.canShow() ?: false
    }

    override fun onDestroy() {
        // The request is destroyed before the ad; interstitialAd keeps its reference afterwards.
        interstitialRequest.destroy()
        interstitialAd?.destroy()
    }
}
