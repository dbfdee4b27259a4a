// Stand-in for com.inmobi.ads.InMobiInterstitial of the InMobi SDK (com.inmobi.monetization:inmobi-ads-kotlin), which is not rebuilt here. No network: load fills at once; show plays the ad to the end (will display, displayed, impression, rewards, dismissed). Callbacks come on the main thread after the call returns.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;

public class InMobiInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        handler.post(() -> {
            AdMetaInfo info = new AdMetaInfo("inmobi-" + placementId);
            listener.onAdFetchSuccessful(this, info);
            ready = true;
            listener.onAdLoadSucceeded(this, info);
        });
    }

    /** Loads the ad a bid response carries. */
    public void load(byte[] response) {
        load();
    }

    public void show() {
        if (!ready) {
            handler.post(() -> listener.onAdDisplayFailed(this));
            return;
        }
        // A shown ad is used up; the next show needs a new load.
        ready = false;
        AdMetaInfo info = new AdMetaInfo("inmobi-" + placementId);
        handler.post(() -> listener.onAdWillDisplay(this));
        handler.post(() -> listener.onAdDisplayed(this, info));
        handler.post(() -> listener.onAdImpression(this));
        handler.post(() -> listener.onRewardsUnlocked(this, new HashMap<>()));
        handler.post(() -> listener.onAdDismissed(this));
    }
}
