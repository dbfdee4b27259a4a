// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here.
package io.bidmachine.interstitial;

import android.content.Context;

import io.bidmachine.FullScreenAd;

public class InterstitialAd extends FullScreenAd<InterstitialAd, InterstitialRequest, InterstitialListener> {
    public InterstitialAd(Context context) {
        super(context);
    }
}
