// Stand-in for com.chartboost.sdk.callbacks.DismissibleAdCallback of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.*;

public interface DismissibleAdCallback extends AdCallback {
    void onAdDismiss(DismissEvent event);
}
