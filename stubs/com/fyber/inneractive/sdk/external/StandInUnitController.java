// Stand-in for com.fyber.inneractive.sdk.external.StandInUnitController of the Fyber Marketplace SDK (com.fyber:marketplace-sdk, Inneractive): what its unit controllers share, which is not rebuilt here.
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
