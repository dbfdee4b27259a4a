// Stand-in for com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener of the ironSource SDK (com.ironsource.sdk:mediationsdk), which is not rebuilt here.
package com.ironsource.mediationsdk.demandOnly;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyBannerListener {
    void onBannerAdLoaded(String instanceId);
    void onBannerAdLoadFailed(String instanceId, IronSourceError error);
    void onBannerAdShown(String instanceId);
    void onBannerAdClicked(String instanceId);
    void onBannerAdLeftApplication(String instanceId);
}
