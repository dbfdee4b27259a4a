// Stand-in for com.google.android.gms.ads.AdView of Google Mobile Ads (com.google.android.gms:play-services-ads), which is not rebuilt here: an empty banner view. No network: loadAd has an ad at once, then its impression is recorded; callbacks come on the main thread after the call returns.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private ResponseInfo responseInfo;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        handler.post(() -> {
            // With no listener the stub loads nothing and getResponseInfo stays null; the real
            // view still loads.
            if (destroyed || adListener == null) return;
            responseInfo = new ResponseInfo(adUnitId, "com.google.ads.mediation.admob.AdMobAdapter");
            adListener.onAdLoaded();
            adListener.onAdImpression();
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
