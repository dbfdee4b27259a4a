// Stand-in for the Unity LevelPlay SDK (com.unity3d.ads-mediation:mediation-sdk), which is not rebuilt here.
// Code and message are kept as in the SDK's IronSourceError.
package com.unity3d.mediation;

import com.ironsource.mediationsdk.logger.IronSourceError;

public class LevelPlayAdError extends IronSourceError {
    public static final int INIT_NOT_COMPLETED = 626;
    public static final int AD_NOT_READY = 509;

    private final String adUnitId;

    public LevelPlayAdError(String adUnitId, int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
        this.adUnitId = adUnitId;
    }

    @Override
    public String toString() {
        return "LevelPlayAdError{adUnitId=" + adUnitId + ", " + getErrorCode() + ", " + getErrorMessage() + "}";
    }
}
