// Stand-in for com.unity3d.ironsourceads.banner.BannerAdLoader of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here: no network, the request's ad (its bid payload) loads at once, on the main thread after the call returns.
package com.unity3d.ironsourceads.banner;

public final class BannerAdLoader {
    private BannerAdLoader() {
    }

    public static void loadAd(BannerAdRequest request, BannerAdLoaderListener listener) {
        request.load(adInfo -> listener.onBannerAdLoaded(new BannerAdView(request.getContext(), adInfo, request.getSize())),
                listener::onBannerAdLoadFailed);
    }
}
