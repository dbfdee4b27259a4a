// Stand-in for the Unity LevelPlay SDK's banner view (com.unity3d.ads-mediation:mediation-sdk), which
// is not rebuilt here. No network is reached: loadAd fills the banner at once once LevelPlay is
// initialized, then it is displayed and makes its impression. Auto refresh is kept as a setting only.
// Callbacks come on the main thread after the call returns.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.impression.LevelPlayImpressionData;

import java.util.UUID;

/**
 * Unlike the SDK, the config's ad size is never read and no click, expand, collapse or
 * display-failed callback ever comes; loadAd does nothing when no listener is set, and with no bid
 * floor the banner reports a fixed revenue of 1.0 / 1000 = 0.001.
 */
public class LevelPlayBannerAdView extends FrameLayout {
    private final String adUnitId;
    private final Config config;
    private LevelPlayBannerAdViewListener listener;
    private boolean autoRefresh = true;
    private boolean destroyed;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        this.adUnitId = adUnitId;
        this.config = config;
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void pauseAutoRefresh() {
        autoRefresh = false;
    }

    public void resumeAutoRefresh() {
        autoRefresh = true;
    }

    public void loadAd() {
        LevelPlay.handler().post(() -> {
            if (destroyed || listener == null) return;
            if (!LevelPlay.isInitialized()) {
                listener.onAdLoadFailed(new LevelPlayAdError(adUnitId, LevelPlayAdError.INIT_NOT_COMPLETED, "LevelPlay is not initialized"));
                return;
            }
            double revenue = (config.bidFloor == null ? 1.0 : config.bidFloor) / 1000.0;
            LevelPlayAdInfo adInfo = new LevelPlayAdInfo(adUnitId, "banner", UUID.randomUUID().toString(), "LevelPlay", config.placementName, revenue);
            listener.onAdLoaded(adInfo);
            listener.onAdDisplayed(adInfo);
            LevelPlay.notifyImpression(new LevelPlayImpressionData(adUnitId, "banner", adInfo.getAuctionId(), adInfo.getAdNetwork(), revenue));
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    public static class Config {
        private final LevelPlayAdSize adSize;
        private final Double bidFloor;
        private final String placementName;

        private Config(LevelPlayAdSize adSize, Double bidFloor, String placementName) {
            this.adSize = adSize;
            this.bidFloor = bidFloor;
            this.placementName = placementName;
        }

        public static class Builder {
            private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;
            private Double bidFloor;
            private String placementName;

            public Builder setAdSize(LevelPlayAdSize adSize) {
                this.adSize = adSize;
                return this;
            }

            public Builder setBidFloor(double bidFloor) {
                this.bidFloor = bidFloor;
                return this;
            }

            public Builder setPlacementName(String placementName) {
                this.placementName = placementName;
                return this;
            }

            public Config build() {
                return new Config(adSize, bidFloor, placementName);
            }
        }
    }
}
