// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here.
package io.bidmachine.rewarded;

import io.bidmachine.utils.BMError;

public interface RewardedListener {
    void onAdLoaded(RewardedAd ad);

    void onAdLoadFailed(RewardedAd ad, BMError error);

    void onAdImpression(RewardedAd ad);

    void onAdShowFailed(RewardedAd ad, BMError error);

    void onAdClicked(RewardedAd ad);

    void onAdClosed(RewardedAd ad, boolean finished);

    void onAdExpired(RewardedAd ad);

    void onAdRewarded(RewardedAd ad);
}
