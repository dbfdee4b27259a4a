// Stand-in for com.chartboost.sdk.events.ClickError of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here.
package com.chartboost.sdk.events;

public class ClickError extends StandInError<ClickError.Code> {
    public enum Code { INTERNAL, URI_INVALID }

    public ClickError(Code code, Exception exception) {
        super(code, exception);
    }
}
