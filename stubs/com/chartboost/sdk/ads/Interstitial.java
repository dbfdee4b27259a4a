// Stand-in for com.chartboost.sdk.ads.Interstitial of the Chartboost SDK (com.chartboost:chartboost-sdk 9) (see StandInFullscreenAd), which is not rebuilt here.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.DismissibleAdCallback;
import com.chartboost.sdk.callbacks.InterstitialCallback;

public class Interstitial extends StandInFullscreenAd {
    public Interstitial(String location, InterstitialCallback callback, Mediation mediation) {
        super(location, callback);
    }

    @Override
    void completed(DismissibleAdCallback callback) {
    }
}
