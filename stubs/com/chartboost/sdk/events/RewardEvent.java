// Stand-in for com.chartboost.sdk.events.RewardEvent of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class RewardEvent {
    private final Ad ad;
    private final int reward;

    public RewardEvent(Ad ad, int reward) {
        this.ad = ad;
        this.reward = reward;
    }

    public Ad getAd() {
        return ad;
    }

    public int getReward() {
        return reward;
    }
}
