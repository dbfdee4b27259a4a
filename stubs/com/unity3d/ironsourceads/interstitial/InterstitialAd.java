// Stand-in for com.unity3d.ironsourceads.interstitial.InterstitialAd of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here: a loaded ad; show plays it to the end (shown, dismissed) on the main thread after the call returns.
package com.unity3d.ironsourceads.interstitial;

import android.app.Activity;

import com.unity3d.ironsourceads.AdInfo;
import com.unity3d.ironsourceads.StandInFullscreenAd;

public final class InterstitialAd extends StandInFullscreenAd<InterstitialAdListener> {
    InterstitialAd(AdInfo adInfo) {
        super(adInfo);
    }

    public void show(Activity activity) {
        play((listener, error) -> listener.onInterstitialAdFailedToShow(this, error),
                listener -> listener.onInterstitialAdShown(this), listener -> listener.onInterstitialAdDismissed(this));
    }
}
