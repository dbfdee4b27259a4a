// Stand-in for com.applovin.sdk.AppLovinEventService of the AppLovin MAX SDK
// (com.applovin:applovin-sdk), which is not rebuilt here. Tracked events are kept in memory; none
// is sent anywhere.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AppLovinEventService {
    private final List<String> trackedEvents = new ArrayList<>();

    AppLovinEventService() {
    }

    /**
     * The parameters are dropped and only the name is kept; the real service sends both.
     */
    public synchronized void trackEvent(String eventName, Map<String, String> parameters) {
        trackedEvents.add(eventName);
    }

    public synchronized List<String> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }
}
