package com.drabenex.xmediator.core.domain.rewarded

/**
 * Told by a rewarded adapter when the user has earned the reward.
 */
fun interface RewardListener {
    /**
     * Declared as a fun interface, so a lambda can serve as the listener.
     */
    fun onEarnReward()
}
