// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads), which is not rebuilt here.
package com.unity3d.ads;

public class UnityAdsBaseOptions {
    private String objectId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
