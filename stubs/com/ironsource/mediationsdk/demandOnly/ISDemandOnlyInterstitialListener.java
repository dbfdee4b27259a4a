// Stand-in for com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener of the ironSource SDK (com.ironsource.sdk:mediationsdk), which is not rebuilt here.
package com.ironsource.mediationsdk.demandOnly;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyInterstitialListener {
    void onInterstitialAdReady(String instanceId);
    void onInterstitialAdLoadFailed(String instanceId, IronSourceError error);
    void onInterstitialAdOpened(String instanceId);
    void onInterstitialAdClosed(String instanceId);
    void onInterstitialAdShowFailed(String instanceId, IronSourceError error);
    void onInterstitialAdClicked(String instanceId);
}
