package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener

/**
 * What an adapter registers with IronSourceRewardedManager / IronSourceInterstitialManager for its
 * instance id: the SDK's demand-only listener, forwarded to by the manager.
 */
internal interface RewardedAdapterListener : ISDemandOnlyRewardedVideoListener

/**
 * Same role as RewardedAdapterListener, for interstitials: the manager forwards the SDK's
 * interstitial events to it.
 */
internal interface InterstitialAdapterListener : ISDemandOnlyInterstitialListener
