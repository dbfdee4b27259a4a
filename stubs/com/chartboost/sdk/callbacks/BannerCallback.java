// Stand-in for com.chartboost.sdk.callbacks.BannerCallback of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here.
package com.chartboost.sdk.callbacks;

public interface BannerCallback extends AdCallback {
}
