// Stand-in for com.unity3d.ironsourceads.banner.BannerAdLoaderListener of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here.
package com.unity3d.ironsourceads.banner;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface BannerAdLoaderListener {
    void onBannerAdLoaded(BannerAdView bannerAdView);

    void onBannerAdLoadFailed(IronSourceError error);
}
