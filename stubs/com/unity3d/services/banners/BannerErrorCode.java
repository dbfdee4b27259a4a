// Stand-in for the Unity Ads SDK's banner error codes (com.unity3d.ads:unity-ads), which is not rebuilt here.
package com.unity3d.services.banners;

public enum BannerErrorCode { UNKNOWN, NATIVE_ERROR, WEBVIEW_ERROR, NO_FILL }
