// Stand-in for com.bugsnag.android.Bugsnag, the static facade of the Bugsnag Android crash
// reporter (bugsnag-android), which is not rebuilt here. It sends nothing anywhere: the user and
// metadata that reports would carry are kept in memory and written to the log.
package com.bugsnag.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Bugsnag {
    private static final String TAG = "Bugsnag";

    private static String userId;
    private static String userEmail;
    private static String userName;
    private static final Map<String, Map<String, Object>> metadata = new HashMap<>();

    private Bugsnag() {
    }

    /**
     * No crash handler is installed here, so uncaught exceptions go unreported, unlike the real
     * start.
     */
    public static void start(Context context) {
        Log.d(TAG, "Started (stand-in: reports stay on the device)");
    }

    public static synchronized void setUser(String id, String email, String name) {
        userId = id;
        userEmail = email;
        userName = name;
        Log.d(TAG, "User: " + id + " " + email + " " + name);
    }

    public static synchronized void addMetadata(String section, String key, Object value) {
        Map<String, Object> values = metadata.get(section);
        if (values == null) {
            values = new HashMap<>();
            metadata.put(section, values);
        }
        values.put(key, value);
        Log.d(TAG, "Metadata " + section + "." + key + " = " + value);
    }
}
