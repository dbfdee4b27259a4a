// Stand-in for com.unity3d.ironsourceads.rewarded.RewardedAdListener of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here.
package com.unity3d.ironsourceads.rewarded;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface RewardedAdListener {
    void onRewardedAdShown(RewardedAd ad);

    void onRewardedAdFailedToShow(RewardedAd ad, IronSourceError error);

    void onRewardedAdClicked(RewardedAd ad);

    void onRewardedAdDismissed(RewardedAd ad);

    void onUserEarnedReward(RewardedAd ad);
}
