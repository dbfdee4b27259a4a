// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd of Google Mobile Ads (com.google.android.gms:play-services-ads), which is not rebuilt here (see StandInFullScreenAd): a shown ad always earns its reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInFullScreenAd;

public class RewardedAd extends StandInFullScreenAd {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        RewardedAd ad = new RewardedAd(adUnitId);
        loaded(() -> callback.onAdLoaded(ad));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // The reward is fixed here; real rewards come from the ad unit.
        play(() -> listener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}
