// Stand-in for the Unity Ads SDK's banner size (com.unity3d.ads:unity-ads), which is not rebuilt here.
package com.unity3d.services.banners;

public class UnityBannerSize {
    private final int width;
    private final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
