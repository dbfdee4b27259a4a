// Stand-in for com.applovin.mediation.nativeAds.MaxNativeAdListener of the AppLovin MAX SDK
// (com.applovin:applovin-sdk), which is not rebuilt here; every callback does nothing unless
// overridden.
package com.applovin.mediation.nativeAds;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public abstract class MaxNativeAdListener {
    public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
    }

    public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
    }

    public void onNativeAdClicked(MaxAd ad) {
    }
}
