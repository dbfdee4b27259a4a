// Stand-in for the Unity LevelPlay SDK (com.unity3d.ads-mediation:mediation-sdk), which is not rebuilt here.
package com.unity3d.mediation.impression;

public interface LevelPlayImpressionDataListener {
    void onImpressionSuccess(LevelPlayImpressionData impressionData);
}
