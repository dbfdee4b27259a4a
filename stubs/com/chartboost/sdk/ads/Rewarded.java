// Stand-in for com.chartboost.sdk.ads.Rewarded of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here (see StandInFullscreenAd): a shown ad always earns its reward.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.DismissibleAdCallback;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.RewardEvent;

public class Rewarded extends StandInFullscreenAd {
    public Rewarded(String location, RewardedCallback callback, Mediation mediation) {
        super(location, callback);
    }

    @Override
    void completed(DismissibleAdCallback callback) {
        ((RewardedCallback) callback).onRewardEarned(new RewardEvent(this, 1));
    }
}
