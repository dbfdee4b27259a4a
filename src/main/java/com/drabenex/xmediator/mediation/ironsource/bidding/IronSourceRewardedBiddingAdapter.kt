/*
 * Wraps an ironSource bidding rewarded ad in the mediator's RewardedAdapter contract. onLoad sends
 * a request built from the instance id and bid payload. A single Listener instance receives both
 * the loader's result and the shown ad's callbacks, and forwards each one to loadListener,
 * showListener or rewardListener. A successful load stores the ad in rewardedAd, which isReady and
 * onShowed both read, so onShowed does nothing until a load has succeeded. onShowed attaches the
 * listener just before showing, and onDestroy detaches it and drops the ad.
 */
package com.drabenex.xmediator.mediation.ironsource.bidding

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.getIronSourceCategory
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.rewarded.RewardedAd
import com.unity3d.ironsourceads.rewarded.RewardedAdListener
import com.unity3d.ironsourceads.rewarded.RewardedAdLoader
import com.unity3d.ironsourceads.rewarded.RewardedAdLoaderListener
import com.unity3d.ironsourceads.rewarded.RewardedAdRequest
import java.lang.ref.WeakReference

/**
 * The activity is held weakly and is only checked for presence at load time. The payload is passed
 * unchanged into the ad request.
 */
internal class IronSourceRewardedBiddingAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val instanceId: String,
    private val payload: String,
) : RewardedAdapter() {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    /**
     * Null until onRewardedAdLoaded sets it, and null again after onDestroy. Every readiness and
     * show path goes through this field.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * One instance serves as both the loader listener and the ad listener, so load and show
     * callbacks share the same forwarding code.
     */
    private val listener = Listener()

    /**
     * False when no ad is stored, because the null-safe call then yields null, which does not
     * equal true.
     */
    override fun isReady(): Boolean = rewardedAd?.isReadyToShow == true

    override fun onDestroy() {
        // Detaching the listener before dropping the ad stops later SDK callbacks from reaching
        // this adapter's listeners.
        rewardedAd?.setListener(null)
        rewardedAd = null
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.getIronSourceCategory()) { loadLogMessage() }
        // If the activity has been collected, the load fails with MISSING_ACTIVITY and no request
        // is sent. When loadListener is null, the elvis yields Unit so the function still returns
        // quietly.
        activityWeakReference.get() ?: return loadListener?.onFailedToLoad(
            AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY")
        ) ?: Unit

        // The outcome arrives asynchronously through onRewardedAdLoaded or onRewardedAdLoadFailed,
        // not through this call.
        RewardedAdRequest.Builder(instanceId, payload)
            .build()
            .also { request -> RewardedAdLoader.loadAd(request, listener) }
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.getIronSourceCategory()) { showedLogMessage() }
        // The ad listener is attached here rather than at load, so that shown, click, dismiss and
        // reward events reach the listeners. With no stored ad, both calls are skipped.
        rewardedAd?.setListener(listener)
        rewardedAd?.show(activity)
    }

    private inner class Listener : RewardedAdLoaderListener, RewardedAdListener {

        override fun onRewardedAdLoadFailed(error: IronSourceError) {
            XMediatorLogger.info(Category.getIronSourceCategory()) { loadFailedLogMessage(error) }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(error.errorCode, message = error.errorMessage)
            )
        }

        override fun onRewardedAdLoaded(rewardedAd: RewardedAd) {
            XMediatorLogger.info(Category.getIronSourceCategory()) { loadedLogMessage(rewardedAd) }
            // Stored before notifying loadListener, so a caller reacting to onLoaded already finds
            // the ad for isReady and onShowed.
            this@IronSourceRewardedBiddingAdapter.rewardedAd = rewardedAd
            // The SDK's ad id from adInfo becomes the load info handed to the mediator.
            loadListener?.onLoaded(AdapterLoadInfo(rewardedAd.adInfo.adId))
        }

        override fun onRewardedAdShown(rewardedAd: RewardedAd) {
            XMediatorLogger.debug(Category.getIronSourceCategory()) { shownLogMessage(rewardedAd) }
            showListener?.onShowed()
        }

        override fun onRewardedAdFailedToShow(
            rewardedAd: RewardedAd,
            error: IronSourceError
        ) {
            XMediatorLogger.warning(Category.getIronSourceCategory()) { failedToShowLogMessage(rewardedAd, error) }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    error.errorCode,
                    error.errorMessage
                )
            )
        }

        override fun onRewardedAdClicked(rewardedAd: RewardedAd) {
            XMediatorLogger.debug(Category.getIronSourceCategory()) { clickedLogMessage(rewardedAd) }
            showListener?.onClicked()
        }

        override fun onRewardedAdDismissed(rewardedAd: RewardedAd) {
            XMediatorLogger.debug(Category.getIronSourceCategory()) { dismissedLogMessage(rewardedAd) }
            showListener?.onDismissed()
        }

        /**
         * The reward goes to rewardListener from the base adapter, not to showListener.
         */
        override fun onUserEarnedReward(rewardedAd: RewardedAd) {
            XMediatorLogger.info(Category.getIronSourceCategory()) { earnedRewardLogMessage(rewardedAd) }
            rewardListener?.onEarnReward()
        }

        private fun loadFailedLogMessage(error: IronSourceError): String =
            "onRewardedAdLoadFailed: $error"

        private fun loadedLogMessage(rewardedAd: RewardedAd): String =
            "onRewardedAdLoaded: ${rewardedAd.adInfo}"

        private fun shownLogMessage(rewardedAd: RewardedAd): String =
            "onRewardedAdShown: ${rewardedAd.adInfo}"

        private fun failedToShowLogMessage(rewardedAd: RewardedAd, error: IronSourceError): String =
            "onRewardedAdFailedToShow: rewardedAd=${rewardedAd.adInfo}, $error"

        private fun clickedLogMessage(rewardedAd: RewardedAd): String =
            "onRewardedAdClicked: ${rewardedAd.adInfo}"

        private fun dismissedLogMessage(rewardedAd: RewardedAd): String =
            "onRewardedAdDismissed: ${rewardedAd.adInfo}"

        private fun earnedRewardLogMessage(rewardedAd: RewardedAd): String =
            "onUserEarnedReward: ${rewardedAd.adInfo}"
    }

    companion object {

        private fun loadLogMessage(): String = "Rewarded bidding adapter load() called"

        private fun showedLogMessage(): String = "Rewarded bidding adapter onShowed() called"
    }
}
