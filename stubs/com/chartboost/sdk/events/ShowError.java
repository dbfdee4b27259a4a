// Stand-in for com.chartboost.sdk.events.ShowError of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here.
package com.chartboost.sdk.events;

public class ShowError {
    public enum Code { INTERNAL, NO_CACHED_AD, SESSION_NOT_STARTED, AD_ALREADY_VISIBLE }

    private final Code code;
    private final Exception exception;

    public ShowError(Code code, Exception exception) {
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
