// Part of the stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here: what Interstitial and Rewarded share (see Ad). show() plays the ad to the end: shown, impression, (rewarded) reward, dismissed.
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.callbacks.DismissibleAdCallback;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

abstract class StandInFullscreenAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String location;
    private final DismissibleAdCallback callback;
    private boolean cached;

    StandInFullscreenAd(String location, DismissibleAdCallback callback) {
        this.location = location;
        this.callback = callback;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public boolean isCached() {
        return cached;
    }

    @Override
    public void cache() {
        handler.post(() -> {
            cached = true;
            callback.onAdLoaded(new CacheEvent(this), null);
        });
    }

    @Override
    public void show() {
        ShowEvent event = new ShowEvent(this);
        callback.onAdRequestedToShow(event);
        if (!cached) {
            handler.post(() -> callback.onAdShown(event, new ShowError(ShowError.Code.NO_CACHED_AD, null)));
            return;
        }
        // A shown ad is used up; the next show needs a new cache().
        cached = false;
        // The whole ad plays and dismisses in one go here; Chartboost waits for the user to close
        // it.
        handler.post(() -> callback.onAdShown(event, null));
        handler.post(() -> callback.onImpressionRecorded(new ImpressionEvent(this)));
        handler.post(() -> completed(callback));
        handler.post(() -> callback.onAdDismiss(new DismissEvent(this)));
    }

    /** What happens when the ad has played to its end, before it is dismissed. */
    abstract void completed(DismissibleAdCallback callback);
}
