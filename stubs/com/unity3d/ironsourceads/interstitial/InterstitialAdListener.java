// Stand-in for com.unity3d.ironsourceads.interstitial.InterstitialAdListener of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here.
package com.unity3d.ironsourceads.interstitial;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InterstitialAdListener {
    void onInterstitialAdShown(InterstitialAd ad);

    void onInterstitialAdFailedToShow(InterstitialAd ad, IronSourceError error);

    void onInterstitialAdClicked(InterstitialAd ad);

    void onInterstitialAdDismissed(InterstitialAd ad);
}
