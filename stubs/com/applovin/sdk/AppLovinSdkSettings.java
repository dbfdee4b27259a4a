// Stand-in for com.applovin.sdk.AppLovinSdkSettings of the AppLovin MAX SDK
// (com.applovin:applovin-sdk), which is not rebuilt here. It only keeps what it is given.
package com.applovin.sdk;

/**
 * Values are only stored in this stub: unlike the SDK, verbose logging and the creative debugger
 * change nothing at run time.
 */
public final class AppLovinSdkSettings {
    private final AppLovinTermsAndPrivacyPolicyFlowSettings termsAndPrivacyPolicyFlowSettings =
            new AppLovinTermsAndPrivacyPolicyFlowSettings();
    private String userIdentifier;
    private boolean verboseLogging;

    AppLovinSdkSettings() {
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    private boolean creativeDebuggerEnabled;

    public boolean isCreativeDebuggerEnabled() {
        return creativeDebuggerEnabled;
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
        this.creativeDebuggerEnabled = enabled;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }

    public AppLovinTermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsAndPrivacyPolicyFlowSettings;
    }
}
