// Stand-in for com.chartboost.sdk.callbacks.StartCallback of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.StartError;

public interface StartCallback {
    /** A null error means the SDK started. */
    void onStartCompleted(StartError startError);
}
