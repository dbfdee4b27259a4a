// Stand-in for the Unity LevelPlay SDK (com.unity3d.ads-mediation:mediation-sdk), which is not rebuilt here.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayFullscreenAd;

/**
 * Each completed show grants a fixed reward, "reward" with amount 1, not the placement's own; with
 * no bid floor, revenue is 0.001.
 */
public class LevelPlayRewardedAd extends LevelPlayFullscreenAd {
    public LevelPlayRewardedAd(String adUnitId) {
        this(adUnitId, new Config.Builder().build());
    }

    public LevelPlayRewardedAd(String adUnitId, Config config) {
        super(adUnitId, "rewarded_video", config.getBidFloor());
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        setAdListener(listener);
    }

    @Override
    protected void onCompleted(Listener listener, LevelPlayAdInfo adInfo) {
        ((LevelPlayRewardedAdListener) listener).onAdRewarded(new LevelPlayReward("reward", 1), adInfo);
    }

    public static class Config {
        private final Double bidFloor;

        private Config(Double bidFloor) {
            this.bidFloor = bidFloor;
        }

        public Double getBidFloor() {
            return bidFloor;
        }

        public static class Builder {
            private Double bidFloor;

            public Builder setBidFloor(double bidFloor) {
                this.bidFloor = bidFloor;
                return this;
            }

            public Config build() {
                return new Config(bidFloor);
            }
        }
    }
}
