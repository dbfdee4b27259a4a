// Stand-in for the Unity LevelPlay SDK (com.unity3d.ads-mediation:mediation-sdk), which is not rebuilt here.
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String adUnitId;
    private final String adFormat;
    private final String auctionId;
    private final String adNetwork;
    private final String placementName;
    private final double revenue;

    public LevelPlayAdInfo(String adUnitId, String adFormat, String auctionId, String adNetwork, String placementName, double revenue) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        this.auctionId = auctionId;
        this.adNetwork = adNetwork;
        this.placementName = placementName;
        this.revenue = revenue;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public double getRevenue() {
        return revenue;
    }

    @Override
    public String toString() {
        return "LevelPlayAdInfo{adUnitId=" + adUnitId + ", adFormat=" + adFormat + ", auctionId=" + auctionId
                + ", adNetwork=" + adNetwork + ", placementName=" + placementName + ", revenue=" + revenue + "}";
    }
}
