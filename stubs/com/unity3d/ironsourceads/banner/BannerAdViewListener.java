// Stand-in for com.unity3d.ironsourceads.banner.BannerAdViewListener of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here.
package com.unity3d.ironsourceads.banner;

public interface BannerAdViewListener {
    void onBannerAdShown(BannerAdView bannerAdView);

    void onBannerAdClicked(BannerAdView bannerAdView);
}
