// Stand-in for com.unity3d.ironsourceads.rewarded.RewardedAdLoader of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8): no network, the request's ad (its bid payload) loads at once, on the main thread after the call returns, which is not rebuilt here.
package com.unity3d.ironsourceads.rewarded;

import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.AdInfo;

public final class RewardedAdLoader {
    private static int ads;

    private RewardedAdLoader() {
    }

    public static void loadAd(RewardedAdRequest request, RewardedAdLoaderListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.getAdm() == null || request.getAdm().isEmpty()) {
                listener.onRewardedAdLoadFailed(new IronSourceError(510, "No bid payload"));
            } else {
                listener.onRewardedAdLoaded(new RewardedAd(new AdInfo(String.valueOf(++ads), request.getInstanceId())));
            }
        });
    }
}
