/*
 * Adapts Moloco interstitial ads to the mediation InterstitialAdapter base class, whose onLoad,
 * onShowed and onDestroy hooks it overrides and whose loadListener and showListener it reports to.
 * onLoad() checks the weakly held activity, then asks Moloco to create an interstitial with this
 * adapter as the creation callback. invoke() either reports the creation error or keeps the ad and
 * loads it with the bid response. isReady() reflects the kept ad's loaded state, and onShowed()
 * shows it with a listener that forwards dismiss, click, failure and success events.
 */
package com.drabenex.xmediator.mediation.moloco.adapter.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.moloco.entities.MolocoAdapter
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.drabenex.xmediator.mediation.moloco.utils.loggerCategory
import com.drabenex.xmediator.mediation.moloco.utils.toLogMessage
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.InterstitialAd
import com.moloco.sdk.publisher.InterstitialAdShowListener
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import java.lang.ref.WeakReference

/**
 * The class also implements the Moloco creation callback type, so Moloco.createInterstitial gets
 * this instance and later calls invoke() with either an ad or an AdCreateError.
 */
internal class MolocoInterstitialAdapter(
    private val loadParams: MolocoLoadParams,
    private val activityReference: WeakReference<Activity>
) : InterstitialAdapter(), (InterstitialAd?, MolocoAdError.AdCreateError?) -> Unit {

    /**
     * Stays null until creation succeeds; isReady(), onShowed() and onDestroy() all act on it and
     * have no effect while it is null.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Returns false when no ad has been created yet; otherwise it returns Moloco's isLoaded flag.
     */
    override fun isReady(): Boolean =
        interstitialAd?.isLoaded ?: false

    override fun onLoad() {
        XMediatorLogger.debug(Category.loggerCategory) { loadLogMessage() }

        // If the weakly held activity has been collected, loading fails at once with
        // MISSING_ACTIVITY and Moloco is never called.
        if (activityReference.get() == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY"))
            return
        }

        Moloco.createInterstitial(
            MolocoAdapter.mediationInfo,
            loadParams.placement,
            null,
            this
        )
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.loggerCategory) { showLogMessage() }
        // With no created ad this call does nothing and no show callback fires; each call builds a
        // new show listener.
        interstitialAd?.show(createShowListener())
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.loggerCategory) { destroyLogMessage() }
        interstitialAd?.destroy()
    }

    override fun invoke(interstitialAd: InterstitialAd?, error: MolocoAdError.AdCreateError?) {
        when (interstitialAd) {
            null -> {
                // If creation fails without an error object, fallbacks fill in: code -100, name
                // UNKNOWN_ERROR and a generic description.
                val code = error?.errorCode ?: -100
                val molocoApiMessage = error?.name ?: "UNKNOWN_ERROR"
                val description = error?.description ?: "Moloco didn't return specific error"

                XMediatorLogger.info(Category.loggerCategory) { creationFailedMessage(molocoApiMessage, code, description) }
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        adapterCode = code,
                        errorName = molocoApiMessage,
                        message = description
                    )
                )
            }
            else ->
                setInterstitial(interstitialAd)
        }
    }

    /**
     * The ad is stored before load is called, so isReady() and onDestroy() see it even while the
     * load is pending.
     */
    private fun setInterstitial(interstitialAd: InterstitialAd) {
        this.interstitialAd = interstitialAd
        this.interstitialAd?.load(loadParams.bidResponse, createLoadListener())
    }

    private fun loadLogMessage() = "Adapter load() called"

    private fun showLogMessage() = "Adapter show() called"

    private fun destroyLogMessage() = "Adapter destroy() called"

    /**
     * key carries the Moloco error name and code the numeric error code.
     */
    private fun creationFailedMessage(key: String, code: Int, description: String) =
        "Failed to create interstitial: $key - code: $code - description: $description"

    private fun createLoadListener() =
        object : AdLoad.Listener {

            // The error type's enum ordinal becomes adapterCode, so the first constant yields 0,
            // and its name becomes errorName; reordering that enum changes the reported codes.
            override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
                XMediatorLogger.info(Category.loggerCategory) { molocoAdError.toLogMessage() }

                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        adapterCode = molocoAdError.errorType.ordinal,
                        errorName = molocoAdError.errorType.name,
                        message = molocoAdError.description
                    )
                )
            }


            // Success is forwarded with a default AdapterLoadInfo; nothing from molocoAd is passed
            // on.
            override fun onAdLoadSuccess(molocoAd: MolocoAd) {
                XMediatorLogger.info(Category.loggerCategory) { "onLoaded" }
                loadListener?.onLoaded(AdapterLoadInfo())
            }
        }

    private fun createShowListener() =
        object : InterstitialAdShowListener {

            override fun onAdHidden(molocoAd: MolocoAd) {
                XMediatorLogger.debug(Category.loggerCategory) { "onAdHidden" }
                showListener?.onDismissed()
            }

            override fun onAdClicked(molocoAd: MolocoAd) {
                XMediatorLogger.debug(Category.loggerCategory) { "onAdClicked" }
                showListener?.onClicked()
            }

            // The enum ordinal becomes the code and the type name becomes the message; the error
            // description is not forwarded.
            override fun onAdShowFailed(molocoAdError: MolocoAdError) {
                XMediatorLogger.error(Category.loggerCategory) { molocoAdError.toLogMessage() }
                showListener?.onFailedToShow(
                    AdapterShowError.ShowFailed(
                        adapterCode = molocoAdError.errorType.ordinal,
                        message = molocoAdError.errorType.name
                    )
                )
            }

            // This callback is what tells showListener that the ad was shown.
            override fun onAdShowSuccess(molocoAd: MolocoAd) {
                XMediatorLogger.debug(Category.loggerCategory) { "onAdShowSuccess" }
                showListener?.onShowed()
            }
        }
}
