// Part of the stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not rebuilt here: what its full-screen ads share. No network: load answers at once with an ad; show plays it to the end (showed, impression, [reward,] dismissed). Callbacks come on the main thread after the call returns.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class StandInFullScreenAd {
    static final Handler handler = new Handler(Looper.getMainLooper());
    private static int responses;
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback callback;
    private boolean shown;

    protected StandInFullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.responseInfo = new ResponseInfo(String.valueOf(++responses), "com.google.ads.mediation.admob.AdMobAdapter");
    }

    protected static void loaded(Runnable delivery) {
        handler.post(delivery);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Ignored in this stub; the real full-screen ads use it to turn immersive mode on or off.
     */
    public void setImmersiveMode(boolean immersiveMode) {
    }

    protected void play(Runnable reward) {
        FullScreenContentCallback contentCallback = callback;
        if (shown) {
            handler.post(() -> {
                if (contentCallback != null) contentCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            });
            return;
        }
        // A shown ad is used up.
        shown = true;
        handler.post(() -> {
            if (contentCallback != null) contentCallback.onAdShowedFullScreenContent();
        });
        handler.post(() -> {
            if (contentCallback != null) contentCallback.onAdImpression();
        });
        if (reward != null) handler.post(reward);
        handler.post(() -> {
            if (contentCallback != null) contentCallback.onAdDismissedFullScreenContent();
        });
    }
}
