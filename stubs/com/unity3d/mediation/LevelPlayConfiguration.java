// Stand-in for the Unity LevelPlay SDK (com.unity3d.ads-mediation:mediation-sdk), which is not rebuilt here.
package com.unity3d.mediation;

public class LevelPlayConfiguration {
    private final String appKey;
    private final String userId;

    LevelPlayConfiguration(String appKey, String userId) {
        this.appKey = appKey;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "LevelPlayConfiguration{appKey=" + appKey + ", userId=" + userId + "}";
    }
}
