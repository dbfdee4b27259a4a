/*
 * Drives a Pangle rewarded ad that was already loaded during bidding through the base class's
 * load, show and destroy steps. onLoad reports the win to the SDK with the ad's own price and then
 * signals loaded. onShowed attaches an interaction listener that forwards clicks, shows,
 * dismissals and earned rewards to the inherited listeners, then shows the ad, and onDestroy
 * detaches that listener.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleC2sCategory

internal class PangleRewardedC2SRender(
    private var rewardedAd: PAGRewardedAd
) : RewardedAdapter() {

    private val adType = "Rewarded"

    override fun onDestroy() {
        // Detaching the listener stops later SDK events from reaching the inherited listeners
        // after destroy.
        rewardedAd.setAdInteractionListener(null)
    }

    override fun onLoad() {
        // eCPM is null unless the "price" entry is a Double, and win is called with it either way,
        // before onLoaded.
        val eCPM = rewardedAd.mediaExtraInfo["price"].let { it as? Double }
        rewardedAd.win(eCPM)
        loadListener?.onLoaded()
    }

    override fun onShowed(activity: Activity) {
        // The listener is set before show is called so that events raised by showing reach the
        // listeners.
        rewardedAd.setAdInteractionListener(object : PAGRewardedAdInteractionListener {
            override fun onAdClicked() {
                XMediatorLogger.debug(Category.pangleC2sCategory) { adType + ": onAdClicked" }
                showListener?.onClicked()
            }

            override fun onAdDismissed() {
                XMediatorLogger.debug(Category.pangleC2sCategory) { adType + ": onAdDismissed" }
                showListener?.onDismissed()
            }

            override fun onAdShowed() {
                XMediatorLogger.debug(Category.pangleC2sCategory) { adType + ": onAdShowed" }
                showListener?.onShowed()
            }

            override fun onUserEarnedReward(rewardItem: PAGRewardItem?) {
                XMediatorLogger.info(Category.pangleC2sCategory) {
                    adType +
                        ": onUserEarnedReward " + rewardItem?.rewardName + " " + rewardItem?.rewardAmount
                }
                rewardListener?.onEarnReward()
            }

            // A failed reward is only logged; no listener hears of it.
            override fun onUserEarnedRewardFail(code: Int, message: String?) {
                XMediatorLogger.warning(Category.pangleC2sCategory) { adType + ": earned reward fail Code: $code Message: $message" }
            }

        })
        rewardedAd.show(activity)
    }

    override fun isReady(): Boolean {
        return true
    }
}
