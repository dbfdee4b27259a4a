// Stand-in for com.applovin.sdk.AppLovinTermsAndPrivacyPolicyFlowSettings of the AppLovin MAX SDK
// (com.applovin:applovin-sdk), which is not rebuilt here. It keeps the settings; no consent flow
// is ever shown (consent counts as given).
package com.applovin.sdk;

import android.net.Uri;

public final class AppLovinTermsAndPrivacyPolicyFlowSettings {
    private boolean enabled;
    private Uri privacyPolicyUri;
    private boolean showTermsAndPrivacyPolicyAlertInGdpr;

    AppLovinTermsAndPrivacyPolicyFlowSettings() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPrivacyPolicyUri(Uri privacyPolicyUri) {
        this.privacyPolicyUri = privacyPolicyUri;
    }

    public void setShowTermsAndPrivacyPolicyAlertInGdpr(boolean show) {
        this.showTermsAndPrivacyPolicyAlertInGdpr = show;
    }

}
