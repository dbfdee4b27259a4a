/*
 * Loads and shows a Moloco rewarded interstitial in two steps and passes Moloco's callbacks on to
 * the inherited load, show and reward listeners. onLoad asks Moloco to create the ad and hands
 * over the adapter itself as the creation callback. invoke then either reports the creation error
 * or stores the ad in rewardedAd and loads it with the bid response. isReady, onShowed and
 * onDestroy all act on that stored ad, so they do nothing until a creation has succeeded.
 */
package com.drabenex.xmediator.mediation.moloco.adapter.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.moloco.entities.MolocoAdapter
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.drabenex.xmediator.mediation.moloco.utils.getLoggerCategory
import com.drabenex.xmediator.mediation.moloco.utils.toLogMessage
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.RewardedInterstitialAd
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener
import java.lang.ref.WeakReference

/**
 * Implements the two-argument function type so that the adapter instance itself can be given to
 * Moloco as the creation callback in onLoad.
 */
internal class MolocoRewardedAdapter(
    private val loadParams: MolocoLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
) : RewardedAdapter(), (RewardedInterstitialAd?, MolocoAdError.AdCreateError?) -> Unit {

    /**
     * Null until invoke receives a created ad; after that, load, show and destroy all go to this
     * ad.
     */
    private var rewardedAd: RewardedInterstitialAd? = null

    /**
     * True only once an ad has been created and Moloco reports it as loaded, so an ad that is
     * created but still loading gives false.
     */
    override fun isReady(): Boolean = rewardedAd?.isLoaded ?: false

    override fun onLoad() {
        XMediatorLogger.debug(Category.getLoggerCategory()) { loadLogMessage() }
        // The activity must still be reachable; if it has been collected, the load fails at once
        // with MISSING_ACTIVITY and Moloco is never called.
        activityWeakReference.get() ?: run {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY", null))
            return
        }
        // The result arrives later in invoke, not here.
        Moloco.createRewardedInterstitial(MolocoAdapter.mediationInfo, loadParams.placement, null, this)
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.getLoggerCategory()) { destroyLogMessage() }
        rewardedAd?.destroy()
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.getLoggerCategory()) { showLogMessage() }
        // If no ad was created, nothing is shown and the show listener hears nothing.
        rewardedAd?.show(createShowListener())
    }

    // Moloco calls back here with either the created ad or the reason it could not be created
    override fun invoke(rewardedInterstitialAd: RewardedInterstitialAd?, adCreateError: MolocoAdError.AdCreateError?) {
        // A null ad means creation failed, and each missing error field gets a fallback, so with
        // no error object at all the listener receives code -100, UNKNOWN_ERROR and the fixed
        // description.
        if (rewardedInterstitialAd == null) {
            val code = adCreateError?.errorCode ?: -100
            val errorType = adCreateError?.name ?: "UNKNOWN_ERROR"
            val description = adCreateError?.description ?: "Moloco didn't return specific error"
            XMediatorLogger.info(Category.getLoggerCategory()) { describeCreateFailure(errorType, code, description) }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(code, errorType, description))
        } else {
            // The ad is stored before loading so that isReady can check its loaded state; the load
            // outcome reaches the listener through createLoadListener.
            rewardedAd = rewardedInterstitialAd
            rewardedAd?.load(loadParams.bidResponse, createLoadListener())
        }
    }

    private fun describeCreateFailure(errorType: String, code: Int, description: String) =
        "Failed to create rewarded: $errorType - code: $code - description: $description"

    /**
     * Passes show success, show failure, clicks and hiding to showListener and the reward to
     * rewardListener; the video start and completion events are only logged.
     */
    private fun createShowListener() = object : RewardedInterstitialAdShowListener {
        override fun onAdShowSuccess(molocoAd: MolocoAd) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { showSuccessMessage() }
            showListener?.onShowed()
        }

        override fun onAdShowFailed(molocoAdError: MolocoAdError) {
            XMediatorLogger.error(Category.getLoggerCategory()) { showFailedMessage(molocoAdError) }
            // The error code is the ordinal of Moloco's errorType enum, so the first constant maps
            // to 0, and the constant's name becomes the message.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(molocoAdError.errorType.ordinal, molocoAdError.errorType.name))
        }

        override fun onAdClicked(molocoAd: MolocoAd) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { clickedMessage() }
            showListener?.onClicked()
        }

        override fun onAdHidden(molocoAd: MolocoAd) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { hiddenMessage() }
            showListener?.onDismissed()
        }

        override fun onRewardedVideoStarted(molocoAd: MolocoAd) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { rewardedVideoStartedMessage() }
        }

        override fun onRewardedVideoCompleted(molocoAd: MolocoAd) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { rewardedVideoCompletedMessage() }
        }

        override fun onUserRewarded(molocoAd: MolocoAd) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { userRewardedMessage() }
            // The reward is granted only on this event, not on video completion.
            rewardListener?.onEarnReward()
        }
    }

    private fun showFailedMessage(molocoAdError: MolocoAdError) = molocoAdError.toLogMessage()

    private fun showSuccessMessage() = "onAdShowSuccess"

    private fun clickedMessage() = "onAdClicked"

    private fun hiddenMessage() = "onAdHidden"

    private fun rewardedVideoCompletedMessage() = "onRewardedVideoCompleted"

    private fun rewardedVideoStartedMessage() = "onRewardedVideoStarted"

    private fun userRewardedMessage() = "onUserRewarded"

    /**
     * A load failure is mapped like a show failure but also carries Moloco's description.
     */
    private fun createLoadListener() = object : AdLoad.Listener {
        override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { molocoAdError.toLogMessage() }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(molocoAdError.errorType.ordinal, molocoAdError.errorType.name, molocoAdError.description))
        }

        override fun onAdLoadSuccess(molocoAd: MolocoAd) {
            XMediatorLogger.debug(Category.getLoggerCategory()) { loadedMessage() }
            loadListener?.onLoaded(AdapterLoadInfo())
        }
    }

    private fun loadedMessage() = "onLoaded"

    private fun loadLogMessage() = "Adapter load() called"

    private fun destroyLogMessage() = "Adapter destroy() called"

    private fun showLogMessage() = "Adapter show() called"
}
