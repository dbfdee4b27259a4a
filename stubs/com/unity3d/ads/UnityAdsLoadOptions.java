// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads), which is not rebuilt here.
package com.unity3d.ads;

public class UnityAdsLoadOptions extends UnityAdsBaseOptions {
    private String adMarkup;

    public String getAdMarkup() {
        return adMarkup;
    }

    public void setAdMarkup(String adMarkup) {
        this.adMarkup = adMarkup;
    }
}
