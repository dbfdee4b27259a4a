// Stand-in for com.google.android.gms.ads.OnUserEarnedRewardListener of Google Mobile Ads (com.google.android.gms:play-services-ads), which is not rebuilt here.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
