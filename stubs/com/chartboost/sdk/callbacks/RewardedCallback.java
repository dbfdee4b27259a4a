// Stand-in for com.chartboost.sdk.callbacks.RewardedCallback of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.*;

public interface RewardedCallback extends DismissibleAdCallback {
    void onRewardEarned(RewardEvent event);
}
