// Stand-in for com.unity3d.ironsourceads.rewarded.RewardedAdLoaderListener of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here.
package com.unity3d.ironsourceads.rewarded;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface RewardedAdLoaderListener {
    void onRewardedAdLoaded(RewardedAd ad);

    void onRewardedAdLoadFailed(IronSourceError error);
}
