// Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads (com.google.android.gms:play-services-ads), which is not rebuilt here; every callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}
    public void onAdClosed() {}
    public void onAdFailedToLoad(LoadAdError error) {}
    public void onAdImpression() {}
    public void onAdLoaded() {}
    public void onAdOpened() {}
}
