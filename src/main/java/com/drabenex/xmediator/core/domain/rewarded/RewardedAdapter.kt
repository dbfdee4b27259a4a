package com.drabenex.xmediator.core.domain.rewarded

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter

/**
 * A full-screen adapter that also reports the earned reward.
 */
abstract class RewardedAdapter : InterstitialAdapter() {
    open var rewardListener: RewardListener? = null

    override fun destroy() {
        // Base teardown runs first, and the reward listener is cleared last.
        super.destroy()
        rewardListener = null
    }
}
