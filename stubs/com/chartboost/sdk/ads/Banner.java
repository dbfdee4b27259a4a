// Stand-in for com.chartboost.sdk.ads.Banner of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here: an empty view of the banner's size; cache() loads at once, show() shows it and records the impression.
package com.chartboost.sdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.BannerCallback;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

/**
 * In this stub caching always succeeds at once with no request made, the shown banner stays an
 * empty view, and the mediation argument is ignored.
 */
public class Banner extends FrameLayout implements Ad {
    public enum BannerSize {
        STANDARD(320, 50), MEDIUM(300, 250), LEADERBOARD(728, 90);

        private final int width;
        private final int height;

        BannerSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String location;
    private final BannerSize size;
    private BannerCallback callback;
    private boolean cached;

    public Banner(Context context, String location, BannerSize size, BannerCallback callback, Mediation mediation) {
        super(context);
        this.location = location;
        this.size = size;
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
            if (callback != null) callback.onAdLoaded(new CacheEvent(this), null);
        });
    }

    @Override
    public void show() {
        ShowEvent event = new ShowEvent(this);
        handler.post(() -> {
            if (callback == null) return;
            callback.onAdRequestedToShow(event);
            callback.onAdShown(event, cached ? null : new ShowError(ShowError.Code.NO_CACHED_AD, null));
            if (cached) callback.onImpressionRecorded(new ImpressionEvent(this));
        });
    }

    public void detach() {
        callback = null;
        cached = false;
    }
}
