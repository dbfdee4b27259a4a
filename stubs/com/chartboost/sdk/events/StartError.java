// Stand-in for com.chartboost.sdk.events.StartError of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here.
package com.chartboost.sdk.events;

public class StartError {
    public enum Code { INTERNAL, INVALID_CREDENTIALS, NETWORK_FAILURE }

    private final Code code;
    private final Exception exception;

    public StartError(Code code, Exception exception) {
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
