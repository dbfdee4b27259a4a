// Stand-in for com.unity3d.ironsourceads.banner.BannerAdLoader of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8): no network, the request's ad (its bid payload) loads at once, on the main thread after the call returns, which is not rebuilt here.
package com.unity3d.ironsourceads.banner;

import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.unity3d.ironsourceads.AdInfo;

public final class BannerAdLoader {
    private static int ads;

    private BannerAdLoader() {
    }

    public static void loadAd(BannerAdRequest request, BannerAdLoaderListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.getAdm() == null || request.getAdm().isEmpty()) {
                listener.onBannerAdLoadFailed(new IronSourceError(510, "No bid payload"));
            } else {
                AdInfo info = new AdInfo(String.valueOf(++ads), request.getInstanceId());
                listener.onBannerAdLoaded(new BannerAdView(request.getContext(), info, request.getSize()));
            }
        });
    }
}
