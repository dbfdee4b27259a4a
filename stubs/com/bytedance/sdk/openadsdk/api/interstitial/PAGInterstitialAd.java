// Stand-in for the Pangle SDK's interstitial ad (com.pangle.global:pag-sdk), which is not rebuilt here:
// a shown ad plays to the end: showed, then dismissed.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGAd;

public class PAGInterstitialAd extends PAGAd<PAGInterstitialAdInteractionListener> {
    private PAGInterstitialAd(String placementId) {
        super(placementId);
    }

    public static void loadAd(String placementId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        load(placementId, listener, new PAGInterstitialAd(placementId));
    }

    public void show(Activity activity) {
        play();
    }
}
