/*
 * Wraps a BidMachine rewarded ad in the RewardedAdapter base class by filling in its onLoad,
 * onShowed, isReady and onDestroy hooks. onLoad creates the RewardedAd, attaches one listener
 * object and loads the supplied request. That listener routes SDK events to the inherited
 * loadListener, showListener and rewardListener, the last receiving only the reward event.
 * onShowed and isReady work on the ad from the latest onLoad and do nothing or return false before
 * it.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import android.app.Activity
import android.content.Context

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.stack.utils.stackLogTag

import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.rewarded.RewardedRequest
import io.bidmachine.utils.BMError

internal class StackRewardedAdapter(
    private val rewardedRequest: RewardedRequest,
    private val applicationContext: Context
) : RewardedAdapter() {

    /**
     * Null until onLoad runs; later calls reach it only through safe calls.
     */
    private var rewardedAd: RewardedAd? = null

    private val listener = object : RewardedListener {
        override fun onAdLoaded(rewardedAd: RewardedAd) {
            XMediatorLogger.debug(Category.stackLogTag()) { "onLoaded" }
            // The creative id is read from the loaded ad's auction result, whereas the expiry log
            // reads the request's auction result.
            loadListener?.onLoaded(rewardedAd.auctionResult?.creativeId)
        }

        override fun onAdLoadFailed(rewardedAd: RewardedAd, error: BMError) {
            XMediatorLogger.debug(Category.stackLogTag()) { "onFailedToLoad: Rewarded ${error.code}-${error.message}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(adapterCode = error.code, message = error.message)
            )
        }

        override fun onAdImpression(rewardedAd: RewardedAd) {
            XMediatorLogger.debug(Category.stackLogTag()) { "onNetworkImpression" }
            // Each impression yields onShowed followed by onNetworkImpression, so showing is
            // signalled only when the SDK reports the impression.
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onAdShowFailed(rewardedAd: RewardedAd, error: BMError) {
            XMediatorLogger.error(Category.stackLogTag()) { "onFailedToShow: Rewarded ${error.code}-${error.message}" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    adapterCode = error.code,
                    message = error.message
                )
            )
        }

        override fun onAdClicked(rewardedAd: RewardedAd) {
            XMediatorLogger.debug(Category.stackLogTag()) { "onClicked" }
            showListener?.onClicked()
        }

        // The finished flag is ignored, so a dismissal is reported whether or not the ad ran to
        // the end; the reward arrives separately through onAdRewarded.
        override fun onAdClosed(rewardedAd: RewardedAd, finished: Boolean) {
            XMediatorLogger.debug(Category.stackLogTag()) { "onDismissed" }
            showListener?.onDismissed()
        }

        override fun onAdExpired(rewardedAd: RewardedAd) {
            XMediatorLogger.warning(Category.stackLogTag()) { "onAdExpired: ${rewardedRequest.auctionResult?.creativeFormat}-${rewardedRequest.auctionResult?.id}" }
            // Expiry becomes a show failure with the message "expired" and no adapter code.
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(message = "expired")
            )
        }

        override fun onAdRewarded(rewardedAd: RewardedAd) {
            XMediatorLogger.debug(Category.stackLogTag()) { "onEarnReward" }
            // Only the event is forwarded; no reward amount or type from the SDK is passed on.
            rewardListener?.onEarnReward()
        }
    }

    override fun onLoad() {
        val ad = RewardedAd(applicationContext)
        rewardedAd = ad
        ad.setListener(this.listener)
        ad.load(rewardedRequest)
    }

    override fun onShowed(activity: Activity) {
        // The activity argument is unused; nothing happens if onLoad has not created an ad yet.
        rewardedAd?.show()
    }

    override fun isReady(): Boolean {
        // False before onLoad and whenever the SDK's canShow returns false.
        return rewardedAd?.canShow() ?: false
    }

    override fun onDestroy() {
        // The request is destroyed before the ad; rewardedAd keeps its reference afterwards.
        rewardedRequest.destroy()
        rewardedAd?.destroy()
    }
}
