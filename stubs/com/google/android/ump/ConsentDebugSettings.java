// Stand-in for com.google.android.ump.ConsentDebugSettings of Google's User Messaging Platform
// (com.google.android.ump:user-messaging-platform), which is not rebuilt here. The settings are only
// kept (the stand-in asks no server, debug or not).
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    public static class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
        public static final int DEBUG_GEOGRAPHY_OTHER = 2;
        public static final int DEBUG_GEOGRAPHY_REGULATED_US_STATE = 3;

        private DebugGeography() {
        }
    }

    private final int debugGeography;
    private final boolean forceTesting;

    private ConsentDebugSettings(int debugGeography, boolean forceTesting) {
        this.debugGeography = debugGeography;
        this.forceTesting = forceTesting;
    }

    public int getDebugGeography() {
        return debugGeography;
    }

    public boolean isForceTesting() {
        return forceTesting;
    }

    /**
     * This builder has no way to add test device IDs, unlike the User Messaging Platform's
     * builder, which offers addTestDeviceHashedId.
     */
    public static class Builder {
        private int debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        private boolean forceTesting;

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int geography) {
            debugGeography = geography;
            return this;
        }

        public Builder setForceTesting(boolean force) {
            forceTesting = force;
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(debugGeography, forceTesting);
        }
    }
}
