// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here.
package io.bidmachine.interstitial;

import io.bidmachine.FullScreenAd;

public interface InterstitialListener extends FullScreenAd.Listener<InterstitialAd> {
}
