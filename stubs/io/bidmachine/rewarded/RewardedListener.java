// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here.
package io.bidmachine.rewarded;

import io.bidmachine.FullScreenAd;

public interface RewardedListener extends FullScreenAd.Listener<RewardedAd> {
    void onAdRewarded(RewardedAd ad);
}
