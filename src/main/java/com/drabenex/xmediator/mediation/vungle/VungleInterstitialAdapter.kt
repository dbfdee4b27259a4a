/*
 * Connects a Vungle interstitial ad to the mediator's InterstitialAdapter contract. onLoad builds
 * an InterstitialAd on a context picked by resolveContext, attaches one shared listener and starts
 * loading with the ad markup. The ad is stored in interstitialAd, and isReady, onShowed and
 * onDestroy all read that field. The listener logs each SDK callback and forwards it to the base
 * class's loadListener or showListener. Before onLoad, or after onDestroy, isReady returns false
 * and onShowed does nothing.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungleCategory
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError
import java.lang.ref.WeakReference

internal class VungleInterstitialAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val application: Application,
    private val loadParams: VungleLoadParams
) : InterstitialAdapter() {

    /**
     * Null until onLoad runs and null again after onDestroy; each onLoad call replaces it with a
     * newly created ad.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Every ad this adapter creates gets this same listener object; each forward uses a safe call,
     * so a callback is dropped when the matching base-class listener is null.
     */
    private val interstitialListener = object : InterstitialAdListener {
        override fun onAdLoaded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungleCategory) { loadedMessage(baseAd) }
            loadListener?.onLoaded(baseAd.creativeId)
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.info(Category.vungleCategory) { loadErrorMessage(adError) }
            // The Vungle code and message are wrapped as RequestFailed, so the mediator sees the
            // failure as a failed request rather than a show error.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adError.code,
                    message = adError.errorMessage
                )
            )
        }

        // Logged at error level; only the code reaches the show listener, while the message
        // appears only in the log.
        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.error(Category.vungleCategory) { showErrorMessage(adError) }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(adapterCode = adError.code))
        }

        override fun onAdImpression(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungleCategory) { impressionMessage(baseAd) }
            showListener?.onNetworkImpression()
        }

        // The SDK's start event is what the mediator treats as "showed".
        override fun onAdStart(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungleCategory) { showedMessage(baseAd) }
            showListener?.onShowed()
        }

        // The end of playback is reported as a dismissal.
        override fun onAdEnd(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungleCategory) { dismissedMessage(baseAd) }
            showListener?.onDismissed()
        }

        override fun onAdClicked(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungleCategory) { clickedMessage(baseAd) }
            showListener?.onClicked()
        }

        // Only logged; no mediator listener is told about leaving the application.
        override fun onAdLeftApplication(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungleCategory) { leftApplicationMessage(baseAd) }
        }

        private fun showedMessage(baseAd: BaseAd) =
            "Interstitial.OnShowed for: ${baseAd.placementId}"

        private fun dismissedMessage(baseAd: BaseAd) =
            "Interstitial.OnDismissed for: ${baseAd.placementId}"

        private fun clickedMessage(baseAd: BaseAd) =
            "Interstitial.OnClicked for: ${baseAd.placementId}"

        private fun leftApplicationMessage(baseAd: BaseAd) =
            "Interstitial.OnLeftApplication for: ${baseAd.placementId}"

        private fun impressionMessage(baseAd: BaseAd) =
            "Interstitial.OnNetworkImpression for: ${baseAd.placementId}"

        private fun showErrorMessage(adError: VungleError) =
            "Interstitial.ShowOnError: Code ${adError.code} - ${adError.errorMessage}"

        private fun loadErrorMessage(adError: VungleError) =
            "Interstitial.LoadOnError: Code ${adError.code} - ${adError.errorMessage}"

        private fun loadedMessage(baseAd: BaseAd) =
            "Interstitial.Loaded for: ${baseAd.placementId}, creativeId: ${baseAd.creativeId}"
    }

    /**
     * True only when an ad exists and the SDK reports it can play; a null ad falls through the
     * elvis operator to false.
     */
    override fun isReady(): Boolean = interstitialAd?.canPlayAd() ?: false

    /**
     * The listener is detached before the reference is dropped, so callbacks arriving late from
     * the old ad no longer reach this adapter.
     */
    override fun onDestroy() {
        interstitialAd?.adListener = null
        interstitialAd = null
    }

    override fun onLoad() {
        // The context is resolved once per load, and the listener is attached before load so that
        // no load callback is missed.
        val ad = InterstitialAd(resolveContext(), loadParams.placementId).also {
            it.adListener = interstitialListener
            it.load(loadParams.adMarkup)
        }
        interstitialAd = ad
    }

    /**
     * The passed activity is not used; playback relies on the context chosen at load time, and
     * nothing happens when no ad was loaded.
     */
    override fun onShowed(activity: Activity) {
        interstitialAd?.play()
    }

    // Falls back to the application when the activity is no longer available.
    private fun resolveContext(): Context =
        if (loadParams.useApplicationContextForFullscreen) {
            // When this flag is set, the application is used even if the activity is still alive.
            XMediatorLogger.debug(Category.vungleCategory) { applicationContextMessage() }
            application
        } else {
            // A cleared weak reference yields null, which the elvis operator turns into the
            // application.
            activityWeakReference.get() ?: application
        }

    private fun applicationContextMessage() = "Using application context to load interstitial ad."
}
