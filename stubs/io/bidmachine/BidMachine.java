// Stand-in for the BidMachine SDK (io.bidmachine:ads), which is not rebuilt here: initialization and
// the privacy and targeting settings, kept for the requests this process makes. No network is reached.
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class BidMachine {
    private static Handler handler;
    private static String sellerId;
    private static boolean testMode;
    private static boolean loggingEnabled;
    private static TargetingParams targetingParams;
    private static Boolean subjectToGDPR;
    private static Boolean consentGiven;
    private static String consentString;
    private static String usPrivacyString;
    private static Boolean coppa;

    private BidMachine() {
    }

    static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Context is ignored and nothing is fetched: any non-blank seller id marks BidMachine
     * initialized at once, unlike the SDK, which initializes over the network; a null or blank id
     * is silently dropped.
     */
    public static void initialize(Context context, String sellerId) {
        if (sellerId != null && !sellerId.trim().isEmpty()) {
            BidMachine.sellerId = sellerId;
        }
    }

    public static boolean isInitialized() {
        return sellerId != null;
    }

    public static void setTestMode(boolean testMode) {
        BidMachine.testMode = testMode;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setTargetingParams(TargetingParams params) {
        targetingParams = params;
    }

    public static void setSubjectToGDPR(Boolean subject) {
        subjectToGDPR = subject;
    }

    @Deprecated
    public static void setConsentConfig(boolean hasConsent, String consentString) {
        consentGiven = hasConsent;
        BidMachine.consentString = consentString;
    }

    public static void setUSPrivacyString(String value) {
        usPrivacyString = value;
    }

    public static void setCoppa(Boolean value) {
        coppa = value;
    }
}
