// Stand-in for com.unity3d.ironsourceads.AdInfo of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here: what a loaded ad tells about itself.
package com.unity3d.ironsourceads;

public class AdInfo {
    private final String adId;
    private final String instanceId;

    public AdInfo(String adId, String instanceId) {
        this.adId = adId;
        this.instanceId = instanceId;
    }

    public String getAdId() {
        return adId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    @Override
    public String toString() {
        return "AdInfo{adId=" + adId + ", instanceId=" + instanceId + "}";
    }
}
