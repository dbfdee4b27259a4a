/*
 * Connects the Pangle rewarded-ad SDK to the mediation layer's rewarded adapter contract. onLoad
 * requests an ad for the configured placement, and the load listener either stores it or reports
 * the SDK failure. onShowed installs a new interaction listener before showing the stored ad. That
 * listener relays shown, clicked and dismissed events to the show listener and relays reward
 * grants to the reward listener. onDestroy detaches the listener and drops the ad, which makes
 * isReady false again.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangleCategory

internal class PangleRewardedAdapter(
    private val pangleLoadParams: PangleLoadParams
) : RewardedAdapter() {

    private val typeName = "Rewarded"

    /**
     * Non-null only between a successful load callback and onDestroy; isReady reports exactly
     * that.
     */
    private var ad: PAGRewardedAd? = null

    override fun isReady(): Boolean =
        ad != null

    private fun createInteractionListener() = object : PAGRewardedAdInteractionListener {

        override fun onAdShowed() {
            XMediatorLogger.debug(Category.pangleCategory) { showedLogMessage() }
            showListener?.onShowed()
        }

        private fun showedLogMessage() = "$typeName: onAdShowed"

        override fun onUserEarnedReward(rewardItem: PAGRewardItem) {
            // The SDK's reward name and amount appear only in this log line; onEarnReward is
            // called without them.
            XMediatorLogger.info(Category.pangleCategory) { rewardLogMessage(rewardItem) }
            rewardListener?.onEarnReward()
        }

        private fun rewardLogMessage(rewardItem: PAGRewardItem) =
            "$typeName: onUserEarnedReward ${rewardItem.rewardName} ${rewardItem.rewardAmount}"

        // A failed reward grant is only logged as a warning; neither the reward listener nor the
        // show listener is told about it.
        override fun onUserEarnedRewardFail(code: Int, message: String?) {
            XMediatorLogger.warning(Category.pangleCategory) { rewardFailLogMessage(code, message) }
        }

        private fun rewardFailLogMessage(code: Int, message: String?) =
            "$typeName: earned reward fail Code: $code Message: $message"

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.pangleCategory) { dismissLogMessage() }
            showListener?.onDismissed()
        }

        private fun dismissLogMessage() = "$typeName: onAdDismissed"

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.pangleCategory) { clickLogMessage() }
            showListener?.onClicked()
        }

        private fun clickLogMessage() = "$typeName: onAdClicked"

    }

    private fun createLoadListener() = object : PAGRewardedAdLoadListener {

        override fun onAdLoaded(ad: PAGRewardedAd) {
            XMediatorLogger.info(Category.pangleCategory) { loadedLogMessage() }
            // The ad is stored before onLoaded is called, so isReady already returns true when
            // success is reported.
            this@PangleRewardedAdapter.ad = ad
            loadListener?.onLoaded()
        }

        private fun loadedLogMessage() = "$typeName: onAdLoaded"

        // The SDK's code and message pass through RequestFailed unchanged, and the failure is
        // reported to the load listener before it is logged.
        override fun onError(code: Int, message: String?) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(adapterCode = code, message = message)
            )
            XMediatorLogger.warning(Category.pangleCategory) { loadFailLogMessage(code, message) }
        }

        private fun loadFailLogMessage(code: Int, message: String?) =
            "$typeName: load fail Code: $code Message: $message"
    }

    private fun loadLogMessage() = "$typeName: onLoad"

    override fun onLoad() {
        XMediatorLogger.debug(Category.pangleCategory) { loadLogMessage() }
        val adRequest = PAGRewardedRequest()
        // Each call builds a new request and load listener; the outcome arrives only through that
        // listener, since loadAd's return is not used.
        PAGRewardedAd.loadAd(pangleLoadParams.placementId, adRequest, createLoadListener())
    }

    private fun showLogMessage() = "$typeName: onShowed"

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.pangleCategory) { showLogMessage() }
        // A new listener is built for every show and attached before show so that show-time
        // callbacks reach it; if no ad has loaded, both calls are skipped and no callback fires.
        ad?.setAdInteractionListener(createInteractionListener())
        ad?.show(activity)
    }

    private fun destroyLogMessage() = "$typeName: onDestroy"

    override fun onDestroy() {
        XMediatorLogger.debug(Category.pangleCategory) { destroyLogMessage() }
        // Detaching the listener keeps later SDK events for this ad from reaching the show and
        // reward listeners; clearing ad then makes isReady false.
        ad?.setAdInteractionListener(null)
        ad = null
    }
}
