// Stand-in for com.chartboost.sdk.ads.Ad of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here: what its ads share. No network is reached: cache() makes the ad ready at once and show() plays it to the end; callbacks come on the main thread after the call returns.
package com.chartboost.sdk.ads;

public interface Ad {
    String getLocation();

    void cache();

    void show();

    boolean isCached();
}
