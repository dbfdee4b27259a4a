// Stand-in for com.unity3d.ironsourceads.rewarded.RewardedAd of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here: a loaded ad; show plays it to the end (shown, reward, dismissed) on the main thread after the call returns.
package com.unity3d.ironsourceads.rewarded;

import android.app.Activity;

import com.unity3d.ironsourceads.AdInfo;
import com.unity3d.ironsourceads.StandInFullscreenAd;

public final class RewardedAd extends StandInFullscreenAd<RewardedAdListener> {
    RewardedAd(AdInfo adInfo) {
        super(adInfo);
    }

    public void show(Activity activity) {
        play((listener, error) -> listener.onRewardedAdFailedToShow(this, error),
                listener -> listener.onRewardedAdShown(this),
                listener -> listener.onUserEarnedReward(this), listener -> listener.onRewardedAdDismissed(this));
    }
}
