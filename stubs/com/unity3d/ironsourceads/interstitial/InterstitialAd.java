// Stand-in for com.unity3d.ironsourceads.interstitial.InterstitialAd of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8): a loaded ad; show plays it to the end (shown, dismissed) on the main thread after the call returns, which is not rebuilt here.
package com.unity3d.ironsourceads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.AdInfo;

public final class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdInfo adInfo;
    private InterstitialAdListener listener;
    private boolean readyToShow = true;

    InterstitialAd(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public boolean isReadyToShow() {
        return readyToShow;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (!readyToShow) {
            handler.post(() -> {
                if (listener != null) listener.onInterstitialAdFailedToShow(this, new IronSourceError(509, "Ad already shown"));
            });
            return;
        }
        // A shown ad is used up.
        readyToShow = false;
        handler.post(() -> {
            if (listener != null) listener.onInterstitialAdShown(this);
        });
        handler.post(() -> {
            if (listener != null) listener.onInterstitialAdDismissed(this);
        });
    }
}
