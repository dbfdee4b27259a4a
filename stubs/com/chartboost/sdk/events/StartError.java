// Stand-in for com.chartboost.sdk.events.StartError of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here.
package com.chartboost.sdk.events;

public class StartError extends StandInError<StartError.Code> {
    public enum Code { INTERNAL, INVALID_CREDENTIALS, NETWORK_FAILURE }

    public StartError(Code code, Exception exception) {
        super(code, exception);
    }
}
