// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here.
package io.bidmachine.interstitial;

import android.content.Context;

import io.bidmachine.FullScreenAd;
import io.bidmachine.utils.BMError;

public class InterstitialAd extends FullScreenAd<InterstitialRequest> {
    private InterstitialListener listener;

    public InterstitialAd(Context context) {
        super(context);
    }

    public InterstitialAd setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onLoaded() {
        if (listener != null) listener.onAdLoaded(this);
    }

    @Override
    protected void onLoadFailed(BMError error) {
        if (listener != null) listener.onAdLoadFailed(this, error);
    }

    @Override
    protected void onShowFailed(BMError error) {
        if (listener != null) listener.onAdShowFailed(this, error);
    }

    @Override
    protected void onPlayed() {
        if (listener == null) return;
        listener.onAdImpression(this);
        listener.onAdClosed(this, true);
    }
}
