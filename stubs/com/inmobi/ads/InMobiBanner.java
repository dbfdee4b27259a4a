// Stand-in for com.inmobi.ads.InMobiBanner of the InMobi SDK (com.inmobi.monetization:inmobi-ads-kotlin), which is not rebuilt here: an empty view. No network: load fills at once, then the banner is displayed and its impression recorded. Callbacks come on the main thread after the call returns.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

public class InMobiBanner extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long placementId;
    private BannerAdEventListener listener;
    private int bannerWidth;
    private int bannerHeight;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setBannerSize(int widthInDp, int heightInDp) {
        bannerWidth = widthInDp;
        bannerHeight = heightInDp;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            if (listener == null) return;
            listener.onAdLoadSucceeded(this, new AdMetaInfo("inmobi-" + placementId));
            listener.onAdDisplayed(this);
            listener.onAdImpression(this);
        });
    }

    /** Loads the ad a bid response carries. */
    public void load(byte[] response) {
        load();
    }

    public void destroy() {
        listener = null;
    }
}
