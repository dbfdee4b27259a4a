// Stand-in for com.chartboost.sdk.events.ClickError of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here.
package com.chartboost.sdk.events;

public class ClickError {
    public enum Code { INTERNAL, URI_INVALID }

    private final Code code;
    private final Exception exception;

    public ClickError(Code code, Exception exception) {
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
