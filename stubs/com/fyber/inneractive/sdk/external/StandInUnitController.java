// Part of the stand-in for the Fyber Marketplace SDK (com.fyber:marketplace-sdk, Inneractive), which is not rebuilt here: what its unit controllers share.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

abstract class StandInUnitController implements InneractiveUnitController {
    final Handler handler = new Handler(Looper.getMainLooper());
    StandInAdSpot spot;
    EventsListener eventsListener;

    @Override
    public void setEventsListener(EventsListener listener) {
        this.eventsListener = listener;
    }

    @Override
    public void destroy() {
        eventsListener = null;
    }

    ImpressionData impressionData() {
        return new ImpressionData("fyber");
    }
}
