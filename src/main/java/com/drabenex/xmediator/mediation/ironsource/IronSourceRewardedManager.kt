package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError

/**
 * This is the central point when we are using rewarded ads, received notifications
 * are also forwarded to the ones registered by the instanceId (to the adapter receiver tied to it)
 */
internal object IronSourceRewardedManager :
    IronSourceManager<RewardedAdapterListener>(),
    ISDemandOnlyRewardedVideoListener {

    /**
     * Each callback forwards to the listener registered for that instance id; events for an
     * unregistered or collected listener are dropped.
     */
    override fun onRewardedVideoAdClicked(instanceId: String) {
        get(instanceId)?.onRewardedVideoAdClicked(instanceId)
    }

    override fun onRewardedVideoAdClosed(instanceId: String) {
        get(instanceId)?.onRewardedVideoAdClosed(instanceId)
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String, error: IronSourceError) {
        get(instanceId)?.onRewardedVideoAdLoadFailed(instanceId, error)
    }

    override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
        get(instanceId)?.onRewardedVideoAdLoadSuccess(instanceId)
    }

    override fun onRewardedVideoAdOpened(instanceId: String) {
        get(instanceId)?.onRewardedVideoAdOpened(instanceId)
    }

    override fun onRewardedVideoAdRewarded(instanceId: String) {
        get(instanceId)?.onRewardedVideoAdRewarded(instanceId)
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String, error: IronSourceError) {
        get(instanceId)?.onRewardedVideoAdShowFailed(instanceId, error)
    }
}
