// Stand-in for com.chartboost.sdk.events.ShowError of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here.
package com.chartboost.sdk.events;

public class ShowError extends StandInError<ShowError.Code> {
    public enum Code { INTERNAL, NO_CACHED_AD, SESSION_NOT_STARTED, AD_ALREADY_VISIBLE }

    public ShowError(Code code, Exception exception) {
        super(code, exception);
    }
}
