// Stand-in for com.google.android.ump.ConsentRequestParameters of Google's User Messaging Platform
// (com.google.android.ump:user-messaging-platform), which is not rebuilt here.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
