// Stand-in for com.chartboost.sdk.events.CacheError of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here.
package com.chartboost.sdk.events;

public class CacheError {
    public enum Code { INTERNAL, NO_AD_FOUND, SESSION_NOT_STARTED, NETWORK_FAILURE }

    private final Code code;
    private final Exception exception;

    public CacheError(Code code, Exception exception) {
        this.code = code;
        this.exception = exception;
    }

    public Code getCode() {
        return code;
    }

    public Exception getException() {
        return exception;
    }
}
