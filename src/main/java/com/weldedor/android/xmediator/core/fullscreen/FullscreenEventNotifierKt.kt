/*
 * Adds an earned-reward event to notifiers of RewardedAds listeners, sending onEarnedReward to
 * each registered listener through the notifier's executor, like the other events.
 */
@file:JvmName("FullscreenEventNotifierKt")

package com.weldedor.android.xmediator.core.fullscreen

import com.weldedor.android.xmediator.core.api.RewardedAds

@Suppress("TooManyFunctions")
internal fun FullscreenEventNotifier<RewardedAds.Listener>.onEarnedReward(placementId: String) {
    runOnMainThread { notifyEarnedReward(placementId) }
}

private fun FullscreenEventNotifier<RewardedAds.Listener>.notifyEarnedReward(placementId: String) {
    listeners.forEach {
        it.onEarnedReward(
            placementId
        )
    }
}
