// Stand-in for the Pangle SDK's rewarded ad (com.pangle.global:pag-sdk), which is not rebuilt here: a
// shown ad plays to the end: showed, reward earned, dismissed.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGAd;

public class PAGRewardedAd extends PAGAd<PAGRewardedAdInteractionListener> {
    private PAGRewardedAd(String placementId) {
        super(placementId);
    }

    public static void loadAd(String placementId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        load(placementId, listener, new PAGRewardedAd(placementId));
    }

    public void show(Activity activity) {
        play();
    }

    @Override
    protected void completed(PAGRewardedAdInteractionListener listener) {
        // Fixed reward here, unlike the placement's configured reward.
        listener.onUserEarnedReward(new PAGRewardItem(1, "reward"));
    }
}
