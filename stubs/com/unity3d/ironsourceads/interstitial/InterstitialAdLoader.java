// Stand-in for com.unity3d.ironsourceads.interstitial.InterstitialAdLoader of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here: no network, the request's ad (its bid payload) loads at once, on the main thread after the call returns.
package com.unity3d.ironsourceads.interstitial;

public final class InterstitialAdLoader {
    private InterstitialAdLoader() {
    }

    public static void loadAd(InterstitialAdRequest request, InterstitialAdLoaderListener listener) {
        request.load(adInfo -> listener.onInterstitialAdLoaded(new InterstitialAd(adInfo)), listener::onInterstitialAdLoadFailed);
    }
}
