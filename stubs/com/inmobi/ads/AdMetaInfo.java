// Stand-in for com.inmobi.ads.AdMetaInfo of the InMobi SDK (com.inmobi.monetization:inmobi-ads-kotlin), which is not rebuilt here.
package com.inmobi.ads;

public class AdMetaInfo {
    private final String creativeID;

    public AdMetaInfo(String creativeID) {
        this.creativeID = creativeID;
    }

    public String getCreativeID() {
        return creativeID;
    }
}
