// Stand-in for com.chartboost.sdk.events.CacheError of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here.
package com.chartboost.sdk.events;

public class CacheError extends StandInError<CacheError.Code> {
    public enum Code { INTERNAL, NO_AD_FOUND, SESSION_NOT_STARTED, NETWORK_FAILURE }

    public CacheError(Code code, Exception exception) {
        super(code, exception);
    }
}
