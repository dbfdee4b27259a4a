// Stand-in for com.unity3d.ironsourceads.rewarded.RewardedAdLoader of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here: no network, the request's ad (its bid payload) loads at once, on the main thread after the call returns.
package com.unity3d.ironsourceads.rewarded;

public final class RewardedAdLoader {
    private RewardedAdLoader() {
    }

    public static void loadAd(RewardedAdRequest request, RewardedAdLoaderListener listener) {
        request.load(adInfo -> listener.onRewardedAdLoaded(new RewardedAd(adInfo)), listener::onRewardedAdLoadFailed);
    }
}
