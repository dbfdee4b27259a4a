/*
 * Builds the wrapper of one rewarded placement the way the interstitial factory does, around a new
 * Rewarded, and adds the reward event to the tagged ones.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.listeners.ExpirationListener
import com.weldedor.android.xmediator.core.api.RewardedAds

internal class RewardedFullscreenWrapperFactory(
    private val eventNotifier: FullscreenEventNotifier<RewardedAds.Listener>,
) : FullscreenWrapperFactory<Rewarded> {
    override fun create(placementId: String, listener: AutoLoadingFullscreenListener): FullscreenWrapper<Rewarded> {
        val rewarded = Rewarded.create(placementId)
        rewarded.listener = object : TaggingFullscreenListener(placementId, eventNotifier, listener), Rewarded.Listener {
            // The reward goes to the notifier tagged with the placement id; the auto-loading
            // listener does not hear it.
            override fun onEarnedReward() = eventNotifier.onEarnedReward(placementId)
        }
        rewarded.expirationListener = ExpirationListener { listener.onExpired() }
        return AdFullscreenWrapper(rewarded::isReady, { rewarded.load() }, rewarded::show, rewarded::show, rewarded::destroy)
    }
}
