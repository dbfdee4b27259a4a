// Stand-in for the LevelPlay (IronSource) SDK native ads (com.unity3d.ads-mediation:mediation-sdk), which is not rebuilt here.
package com.ironsource.mediationsdk.adunit.adapter.utility;

/**
 * Holds only these four values; LevelPlay's AdInfo also reports instance, country, segment and
 * revenue precision.
 */
public class AdInfo {
    private final String auctionId;
    private final String adUnit;
    private final String adNetwork;
    private final double revenue;

    public AdInfo(String auctionId, String adUnit, String adNetwork, double revenue) {
        this.auctionId = auctionId;
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public double getRevenue() {
        return revenue;
    }

    @Override
    public String toString() {
        return "AdInfo{auctionId=" + auctionId + ", adUnit=" + adUnit + ", adNetwork=" + adNetwork + ", revenue=" + revenue + "}";
    }
}
