// Stand-in for com.google.android.gms.ads.FullScreenContentCallback of Google Mobile Ads (com.google.android.gms:play-services-ads), which is not rebuilt here; every callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {}
    public void onAdDismissedFullScreenContent() {}
    public void onAdFailedToShowFullScreenContent(AdError error) {}
    public void onAdImpression() {}
    public void onAdShowedFullScreenContent() {}
}
