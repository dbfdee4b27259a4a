// Stand-in for the Unity LevelPlay SDK (com.unity3d.ads-mediation:mediation-sdk), which is not rebuilt here.
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.LevelPlayFullscreenAd;

/** Its callbacks are the ones every LevelPlay fullscreen ad has (see LevelPlayFullscreenAd.Listener). */
public interface LevelPlayInterstitialAdListener extends LevelPlayFullscreenAd.Listener {
}
