// Part of the stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not rebuilt
// here: what MaxRewardedAd and MaxInterstitialAd share. No network is reached. loadAd makes the ad
// ready at once; showAd "plays" it to the end: displayed, then (rewarded ads) rewarded, then
// hidden. Callbacks arrive on the main thread after the call returns, as with the real SDK.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class StandInFullscreenAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdListener listener;
    private boolean ready;

    StandInFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    private final java.util.Map<String, String> extraParameters = new java.util.HashMap<>();
    private final java.util.Map<String, Object> localExtraParameters = new java.util.HashMap<>();

    /** Kept for the request (the stand-in's ad doesn't depend on them). */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Loading never fails here, so onAdLoadFailed is never called; the real SDK reports it when no
     * ad fills.
     */
    public void loadAd() {
        handler.post(() -> {
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(ad(null));
            }
        });
    }

    public void showAd(String placement, String customData, Activity activity) {
        MaxAd ad = ad(placement);
        if (!ready) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(ad, () -> "Ad is not ready");
                }
            });
            return;
        }
        // A shown ad is used up; the next show needs a new load.
        ready = false;
        handler.post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
        });
        handler.post(() -> {
            if (listener != null) {
                completed(listener, ad);
            }
        });
        handler.post(() -> {
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        });
    }

    /** What happens when the ad has played to its end, before it is hidden. */
    abstract void completed(MaxAdListener listener, MaxAd ad);

    private MaxAd ad(String placement) {
        return new MaxAd() {
            @Override
            public String getAdUnitId() {
                return adUnitId;
            }

            @Override
            public String getPlacement() {
                return placement;
            }

            @Override
            public String toString() {
                return "MaxAd{adUnitId=" + adUnitId + ", placement=" + placement + "}";
            }
        };
    }
}
