package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError

/**
 * Shared SDK interstitial listener. Each callback is forwarded to the listener registered for its
 * instance id. When no listener is registered, getListener yields null and the callback is
 * dropped.
 */
internal object IronSourceInterstitialManager : IronSourceManager<InterstitialAdapterListener>(),
    ISDemandOnlyInterstitialListener {

    override fun onInterstitialAdClicked(instanceId: String) { getListener(instanceId)?.onInterstitialAdClicked(instanceId) }
    override fun onInterstitialAdClosed(instanceId: String) { getListener(instanceId)?.onInterstitialAdClosed(instanceId) }
    override fun onInterstitialAdLoadFailed(instanceId: String, error: IronSourceError) { getListener(instanceId)?.onInterstitialAdLoadFailed(instanceId, error) }
    override fun onInterstitialAdOpened(instanceId: String) { getListener(instanceId)?.onInterstitialAdOpened(instanceId) }
    override fun onInterstitialAdReady(instanceId: String) { getListener(instanceId)?.onInterstitialAdReady(instanceId)}
    override fun onInterstitialAdShowFailed(instanceId: String, error: IronSourceError) { getListener(instanceId)?.onInterstitialAdShowFailed(instanceId, error) }
}
