// Stand-in for the Unity LevelPlay SDK (com.unity3d.ads-mediation:mediation-sdk), which is not rebuilt here.
package com.unity3d.mediation;

public class LevelPlayInitError {
    public static final int INVALID_APP_KEY = 2020;

    private final int errorCode;
    private final String errorMessage;

    public LevelPlayInitError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "LevelPlayInitError{" + errorCode + ", " + errorMessage + "}";
    }
}
