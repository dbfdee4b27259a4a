// Stand-in for the Pangle SDK's rewarded ad (com.pangle.global:pag-sdk), which is not rebuilt here: a
// shown ad plays to the end: showed, reward earned, dismissed.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGAd;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

public class PAGRewardedAd extends PAGAd {
    private PAGRewardedAdInteractionListener listener;

    private PAGRewardedAd(String placementId) {
        super(placementId);
    }

    public static void loadAd(String placementId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        load(placementId, listener, new PAGRewardedAd(placementId));
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (!takeForShow()) {
            return;
        }
        PAGSdk.handler().post(() -> {
            if (listener == null) return;
            listener.onAdShowed();
            listener.onUserEarnedReward(new PAGRewardItem(1, "reward"));
            listener.onAdDismissed();
        });
    }
}
