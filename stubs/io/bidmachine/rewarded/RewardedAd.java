// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here.
package io.bidmachine.rewarded;

import android.content.Context;

import io.bidmachine.FullScreenAd;

public class RewardedAd extends FullScreenAd<RewardedAd, RewardedRequest, RewardedListener> {
    public RewardedAd(Context context) {
        super(context);
    }

    @Override
    protected void completed(RewardedListener listener) {
        listener.onAdRewarded(this);
    }
}
