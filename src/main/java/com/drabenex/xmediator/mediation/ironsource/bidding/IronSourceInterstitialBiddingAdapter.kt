/*
 * Adapts ironSource bidding interstitials to the mediation layer's InterstitialAdapter base.
 * onLoad sends a request built from the instance id and bid payload to InterstitialAdLoader. The
 * inner Listener then receives the loaded InterstitialAd, stores it, and reports its ad id to
 * loadListener. Readiness checks and showing both go through that stored ad. The same Listener is
 * attached to the ad only in onShowed, just before show, so show-phase events reach showListener;
 * onDestroy detaches the listener and drops the ad.
 */
package com.drabenex.xmediator.mediation.ironsource.bidding

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.interstitial.InterstitialAd
import com.unity3d.ironsourceads.interstitial.InterstitialAdListener
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoader
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoaderListener
import com.unity3d.ironsourceads.interstitial.InterstitialAdRequest
import java.lang.ref.WeakReference

internal class IronSourceInterstitialBiddingAdapter(
    private val activityReference: WeakReference<Activity>,
    private val instanceId: String,
    private val payload: String,
) : InterstitialAdapter() {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    private val listener: Listener = Listener()
    /**
     * This is null until a load succeeds and again after onDestroy. Both isReady and onShowed
     * depend on it.
     */
    private var interstitialAd: InterstitialAd? = null

    override fun onLoad() {
        XMediatorLogger.debug(Category.ironSource) { loadLogMessage() }
        // This only confirms the activity is still alive. The request is built without it, and an
        // activity is supplied later to show().
        if (activityReference.get() == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = "MISSING_ACTIVITY",
                )
            )
            return
        }

        val request = InterstitialAdRequest.Builder(instanceId, payload).build()
        InterstitialAdLoader.loadAd(request, listener)
    }

    /**
     * Returns false when nothing is loaded or after onDestroy. Otherwise it defers to ironSource's
     * isReadyToShow.
     */
    override fun isReady(): Boolean = interstitialAd?.isReadyToShow ?: false

    /**
     * If no ad is stored, both calls below do nothing and no show callback ever reaches
     * showListener.
     */
    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.ironSource) { showedLogMessage() }
        // The listener is attached before show() so that shown, failed-to-show and dismissed
        // events from this display are not missed.
        interstitialAd?.setListener(listener)
        interstitialAd?.show(activity)
    }

    override fun onDestroy() {
        // Detaching before dropping the reference keeps late ironSource callbacks from reaching
        // showListener after destroy.
        interstitialAd?.setListener(null)
        interstitialAd = null
    }

    /**
     * A single object handles both the loader callbacks and the per-ad show callbacks, writing
     * into the adapter's interstitialAd and reading its listeners.
     */
    private inner class Listener : InterstitialAdLoaderListener, InterstitialAdListener {
        override fun onInterstitialAdLoaded(ironSourceInterstitialAd: InterstitialAd) {
            XMediatorLogger.info(Category.ironSource) { loadedLogMessage(ironSourceInterstitialAd) }
            // The ad is stored before onLoaded is called, so a caller reacting to onLoaded finds
            // isReady and onShowed working.
            interstitialAd = ironSourceInterstitialAd
            // The ironSource ad id becomes the creative id reported with the load.
            loadListener?.onLoaded(AdapterLoadInfo(ironSourceInterstitialAd.adInfo.adId))
        }

        override fun onInterstitialAdLoadFailed(ironSourceError: IronSourceError) {
            XMediatorLogger.info(Category.ironSource) { loadFailedLogMessage(ironSourceError) }
            // ironSource's error code and message are passed through unchanged.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = ironSourceError.errorCode,
                    message = ironSourceError.errorMessage,
                )
            )
        }

        override fun onInterstitialAdClicked(ironSourceInterstitialAd: InterstitialAd) {
            XMediatorLogger.debug(Category.ironSource) { clickedLogMessage(ironSourceInterstitialAd) }
            showListener?.onClicked()
        }

        override fun onInterstitialAdShown(ironSourceInterstitialAd: InterstitialAd) {
            XMediatorLogger.debug(Category.ironSource) { shownLogMessage(ironSourceInterstitialAd) }
            showListener?.onShowed()
        }

        /**
         * A show failure is logged as a warning, unlike the debug-level show events, and is mapped
         * to ShowFailed carrying ironSource's code and message.
         */
        override fun onInterstitialAdFailedToShow(
            ironSourceInterstitialAd: InterstitialAd,
            ironSourceError: IronSourceError,
        ) {
            XMediatorLogger.warning(Category.ironSource) {
                failedToShowLogMessage(ironSourceInterstitialAd, ironSourceError)
            }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    adapterCode = ironSourceError.errorCode,
                    message = ironSourceError.errorMessage,
                )
            )
        }

        /**
         * Dismissal only forwards onDismissed. interstitialAd is not cleared here and stays set
         * until onDestroy.
         */
        override fun onInterstitialAdDismissed(ironSourceInterstitialAd: InterstitialAd) {
            XMediatorLogger.debug(Category.ironSource) { dismissedLogMessage(ironSourceInterstitialAd) }
            showListener?.onDismissed()
        }

        private fun loadedLogMessage(ironSourceInterstitialAd: InterstitialAd) =
            "onInterstitialAdLoaded: ${ironSourceInterstitialAd.adInfo}"

        private fun loadFailedLogMessage(ironSourceError: IronSourceError) =
            "onInterstitialAdLoadFailed: $ironSourceError"

        private fun clickedLogMessage(interstitialAd: InterstitialAd) =
            "onInterstitialAdClicked: ${interstitialAd.adInfo}"

        private fun shownLogMessage(interstitialAd: InterstitialAd) =
            "onInterstitialAdShown: ${interstitialAd.adInfo}"

        private fun failedToShowLogMessage(
            ironSourceInterstitialAd: InterstitialAd,
            ironSourceError: IronSourceError,
        ) = "onInterstitialAdFailedToShow: interstitialAd=${ironSourceInterstitialAd.adInfo}, $ironSourceError"

        private fun dismissedLogMessage(ironSourceInterstitialAd: InterstitialAd) =
            "onInterstitialAdDismissed: ${ironSourceInterstitialAd.adInfo}"
    }

    private fun loadLogMessage() = "Interstitial bidding adapter load() called"

    private fun showedLogMessage() = "Interstitial bidding adapter onShowed() called"
}
