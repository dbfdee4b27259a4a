/*
 * A singleton receives every IronSource demand-only interstitial callback and forwards it to the
 * listener that the inherited get returns for its instance id. When no listener is found for that
 * id, the event is dropped without logging. Listeners are added and removed through the
 * IronSourceManager base class.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal object IronSourceInterstitialManager : IronSourceManager<InterstitialAdapterListener>(),
    ISDemandOnlyInterstitialListener {

    override fun onInterstitialAdClicked(instanceId: String) { get(instanceId)?.onInterstitialAdClicked(instanceId) }
    override fun onInterstitialAdClosed(instanceId: String) { get(instanceId)?.onInterstitialAdClosed(instanceId) }
    override fun onInterstitialAdLoadFailed(instanceId: String, error: IronSourceError) { get(instanceId)?.onInterstitialAdLoadFailed(instanceId, error) }
    override fun onInterstitialAdOpened(instanceId: String) { get(instanceId)?.onInterstitialAdOpened(instanceId) }
    override fun onInterstitialAdReady(instanceId: String) { get(instanceId)?.onInterstitialAdReady(instanceId)}
    override fun onInterstitialAdShowFailed(instanceId: String, error: IronSourceError) { get(instanceId)?.onInterstitialAdShowFailed(instanceId, error) }
}
