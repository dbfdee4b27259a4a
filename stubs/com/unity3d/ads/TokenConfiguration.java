// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads), which is not rebuilt here.
package com.unity3d.ads;

import java.util.Map;

public class TokenConfiguration {
    private final AdFormat adFormat;
    private final Map<String, Object> extras;

    public TokenConfiguration(AdFormat adFormat, Map<String, Object> extras) {
        this.adFormat = adFormat;
        this.extras = extras;
    }
}
