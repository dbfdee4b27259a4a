// Stand-in for com.unity3d.ironsourceads.banner.BannerAdView of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here: an empty view of the banner's size; it is shown once a listener is set.
package com.unity3d.ironsourceads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.unity3d.ironsourceads.AdInfo;
import com.unity3d.ironsourceads.AdSize;

public class BannerAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdInfo adInfo;
    private final AdSize size;
    private BannerAdViewListener listener;

    BannerAdView(Context context, AdInfo adInfo, AdSize size) {
        super(context);
        this.adInfo = adInfo;
        this.size = size;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public AdSize getSize() {
        return size;
    }

    /**
     * Clicks are never reported by this stub, unlike the SDK's banners.
     */
    public void setListener(BannerAdViewListener listener) {
        this.listener = listener;
        if (listener != null) {
            handler.post(() -> {
                if (this.listener != null) this.listener.onBannerAdShown(this);
            });
        }
    }

    public void destroy() {
        listener = null;
    }
}
