// Stand-in for com.chartboost.sdk.callbacks.AdCallback of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.*;

public interface AdCallback {
    void onAdLoaded(CacheEvent event, CacheError error);
    void onAdRequestedToShow(ShowEvent event);
    void onAdShown(ShowEvent event, ShowError error);
    void onAdClicked(ClickEvent event, ClickError error);
    void onImpressionRecorded(ImpressionEvent event);
}
