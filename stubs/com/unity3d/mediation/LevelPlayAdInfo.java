// Stand-in for the Unity LevelPlay SDK (com.unity3d.ads-mediation:mediation-sdk), which is not rebuilt here.
// Auction, network and revenue are kept as in the SDK's AdInfo (its native ads' info).
package com.unity3d.mediation;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

public class LevelPlayAdInfo extends AdInfo {
    private final String adFormat;
    private final String placementName;

    public LevelPlayAdInfo(String adUnitId, String adFormat, String auctionId, String adNetwork, String placementName, double revenue) {
        super(auctionId, adUnitId, adNetwork, revenue);
        this.adFormat = adFormat;
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return "LevelPlayAdInfo{adUnitId=" + getAdUnit() + ", adFormat=" + adFormat + ", auctionId=" + getAuctionId()
                + ", adNetwork=" + getAdNetwork() + ", placementName=" + placementName + ", revenue=" + getRevenue() + "}";
    }
}
