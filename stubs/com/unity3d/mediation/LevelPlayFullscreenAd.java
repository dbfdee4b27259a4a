// Stand-in for the Unity LevelPlay SDK (com.unity3d.ads-mediation:mediation-sdk), which is not rebuilt
// here: what its interstitial and rewarded ads share. No network is reached: loadAd fills the ad unit
// at once once LevelPlay is initialized (network "LevelPlay", the unit's bid floor as revenue); showAd
// "plays" the ad to the end (displayed, impression data, the format's completion, closed) and uses it
// up. Callbacks come on the main thread after the call returns.
package com.unity3d.mediation;

import android.app.Activity;

import com.unity3d.mediation.impression.LevelPlayImpressionData;

import java.util.UUID;

public abstract class LevelPlayFullscreenAd {
    private final String adUnitId;
    private final String adFormat;
    private final double revenue;
    private LevelPlayAdInfo adInfo;
    private Listener listener;
    private boolean ready;

    /** What LevelPlayInterstitialAdListener and LevelPlayRewardedAdListener share. */
    public interface Listener {
        void onAdLoaded(LevelPlayAdInfo adInfo);

        void onAdLoadFailed(LevelPlayAdError error);

        void onAdDisplayed(LevelPlayAdInfo adInfo);

        void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo);

        void onAdClicked(LevelPlayAdInfo adInfo);

        void onAdClosed(LevelPlayAdInfo adInfo);

        void onAdInfoChanged(LevelPlayAdInfo adInfo);
    }

    protected LevelPlayFullscreenAd(String adUnitId, String adFormat, Double bidFloor) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        // Revenue is per impression; the floor is a CPM.
        this.revenue = (bidFloor == null ? 1.0 : bidFloor) / 1000.0;
    }

    public boolean isAdReady() {
        return ready;
    }

    protected void setAdListener(Listener listener) {
        this.listener = listener;
    }

    /** What the format reports once the ad has played to its end, before it closes. */
    protected void onCompleted(Listener listener, LevelPlayAdInfo adInfo) {
    }

    public void loadAd() {
        LevelPlay.handler().post(() -> {
            if (!LevelPlay.isInitialized()) {
                if (listener != null) listener.onAdLoadFailed(new LevelPlayAdError(adUnitId, LevelPlayAdError.INIT_NOT_COMPLETED, "LevelPlay is not initialized"));
                return;
            }
            adInfo = new LevelPlayAdInfo(adUnitId, adFormat, UUID.randomUUID().toString(), "LevelPlay", null, revenue);
            ready = true;
            if (listener != null) listener.onAdLoaded(adInfo);
        });
    }

    public void showAd(Activity activity) {
        showAd(activity, null);
    }

    public void showAd(Activity activity, String placementName) {
        if (!ready) {
            LevelPlay.handler().post(() -> {
                if (listener != null) listener.onAdDisplayFailed(
                        new LevelPlayAdError(adUnitId, LevelPlayAdError.AD_NOT_READY, "Ad is not ready"),
                        new LevelPlayAdInfo(adUnitId, adFormat, null, null, placementName, 0.0));
            });
            return;
        }
        ready = false;
        LevelPlayAdInfo shown = new LevelPlayAdInfo(adUnitId, adFormat, adInfo.getAuctionId(), adInfo.getAdNetwork(), placementName, adInfo.getRevenue());
        LevelPlay.handler().post(() -> {
            if (listener != null) listener.onAdDisplayed(shown);
            LevelPlay.notifyImpression(new LevelPlayImpressionData(adUnitId, adFormat, shown.getAuctionId(), shown.getAdNetwork(), shown.getRevenue()));
            if (listener != null) onCompleted(listener, shown);
            if (listener != null) listener.onAdClosed(shown);
        });
    }
}
