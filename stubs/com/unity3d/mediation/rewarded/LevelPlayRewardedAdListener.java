// Stand-in for the Unity LevelPlay SDK (com.unity3d.ads-mediation:mediation-sdk), which is not rebuilt here.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayFullscreenAd;

/** The callbacks every LevelPlay fullscreen ad has (see LevelPlayFullscreenAd.Listener), and the reward. */
public interface LevelPlayRewardedAdListener extends LevelPlayFullscreenAd.Listener {
    void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo);
}
