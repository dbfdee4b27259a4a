// Stand-in for com.applovin.mediation.nativeAds.MaxNativeAdLoader of the AppLovin MAX SDK
// (com.applovin:applovin-sdk), which is not rebuilt here. No network: loadAd has an ad at once
// (manual rendering: no view is returned), on the main thread after the call returns; render fills
// the given view.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxAd ad = new MaxAd() {
            @Override
            public String getAdUnitId() {
                return adUnitId;
            }

            @Override
            public String getPlacement() {
                return null;
            }
        };
        handler.post(() -> {
            if (listener != null) listener.onNativeAdLoaded(null, ad);
        });
    }

    /**
     * This fills nothing and only checks that both arguments are given; the real loader puts the
     * ad's assets into the view.
     */
    public boolean render(MaxNativeAdView view, MaxAd ad) {
        return view != null && ad != null;
    }

    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        listener = null;
    }
}
