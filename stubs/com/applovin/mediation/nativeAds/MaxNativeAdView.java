// Stand-in for com.applovin.mediation.nativeAds.MaxNativeAdView of the AppLovin MAX SDK
// (com.applovin:applovin-sdk), which is not rebuilt here: the (empty) view a native ad renders into.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(Context context) {
        super(context);
    }
}
