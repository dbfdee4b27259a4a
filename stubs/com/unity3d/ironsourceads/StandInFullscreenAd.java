// Part of the stand-in for the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of
// com.ironsource.sdk:mediationsdk 8), which is not rebuilt here: what its InterstitialAd and RewardedAd
// share. A loaded ad; showing it plays it to the end, the listener hearing each event on the main
// thread after the call returns, and uses it up.
package com.unity3d.ironsourceads;

import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public abstract class StandInFullscreenAd<L> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdInfo adInfo;
    private L listener;
    private boolean readyToShow = true;

    protected StandInFullscreenAd(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public boolean isReadyToShow() {
        return readyToShow;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    /** Plays the ad: the listener hears the events in order, or failedToShow if it was shown already. */
    @SafeVarargs
    protected final void play(BiConsumer<L, IronSourceError> failedToShow, Consumer<L>... events) {
        if (!readyToShow) {
            handler.post(() -> {
                if (listener != null) failedToShow.accept(listener, new IronSourceError(509, "Ad already shown"));
            });
            return;
        }
        // A shown ad is used up.
        readyToShow = false;
        // No click is ever sent here, unlike the SDK's ads, which report a tap.
        for (Consumer<L> event : events) {
            handler.post(() -> {
                if (listener != null) event.accept(listener);
            });
        }
    }
}
