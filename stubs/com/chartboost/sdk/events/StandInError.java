// Part of the stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt
// here: what its errors share, a code of the error's own kind and the exception behind it (may be null).
package com.chartboost.sdk.events;

abstract class StandInError<Code extends Enum<Code>> {
    private final Code code;
    private final Exception exception;

    StandInError(Code code, Exception exception) {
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
