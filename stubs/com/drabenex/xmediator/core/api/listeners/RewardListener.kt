// Stand-in for the SDK's api RewardListener (not in the tree): told when the user of a Rewarded ad
// has earned the reward.
package com.drabenex.xmediator.core.api.listeners

interface RewardListener {
    fun onEarnedReward()
}
