// Stand-in for the Unity LevelPlay SDK (com.unity3d.ads-mediation:mediation-sdk), which is not rebuilt here.
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.LevelPlayFullscreenAd;

/**
 * The config takes only a bid floor, and without one the ad reports a fixed revenue of 1.0 / 1000
 * = 0.001 per impression.
 */
public class LevelPlayInterstitialAd extends LevelPlayFullscreenAd {
    public LevelPlayInterstitialAd(String adUnitId) {
        this(adUnitId, new Config.Builder().build());
    }

    public LevelPlayInterstitialAd(String adUnitId, Config config) {
        super(adUnitId, "interstitial", config.getBidFloor());
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        setAdListener(listener);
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
