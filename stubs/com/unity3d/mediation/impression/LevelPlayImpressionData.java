// Stand-in for the Unity LevelPlay SDK (com.unity3d.ads-mediation:mediation-sdk), which is not rebuilt here.
package com.unity3d.mediation.impression;

/**
 * Carries only ad unit, format, auction, network and revenue; the SDK's impression data also has
 * fields such as country and precision.
 */
public class LevelPlayImpressionData {
    private final String mediationAdUnitId;
    private final String adFormat;
    private final String auctionId;
    private final String adNetwork;
    private final Double revenue;

    public LevelPlayImpressionData(String mediationAdUnitId, String adFormat, String auctionId, String adNetwork, Double revenue) {
        this.mediationAdUnitId = mediationAdUnitId;
        this.adFormat = adFormat;
        this.auctionId = auctionId;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public Double getRevenue() {
        return revenue;
    }

    @Override
    public String toString() {
        return "LevelPlayImpressionData{adUnitId=" + mediationAdUnitId + ", adFormat=" + adFormat + ", auctionId=" + auctionId
                + ", adNetwork=" + adNetwork + ", revenue=" + revenue + "}";
    }
}
