// Stand-in for the Pangle SDK (com.pangle.global:pag-sdk), which is not rebuilt here.
package com.bytedance.sdk.openadsdk.api.init;

/**
 * In this stub the settings and the consent are only stored and change no ad behaviour; the
 * builder and the static setter share one static consent value.
 */
public class PAGConfig {
    private static int paConsent = 1;

    private final String appId;
    private final boolean debugLog;
    private final boolean supportMultiProcess;

    private PAGConfig(Builder builder) {
        appId = builder.appId;
        debugLog = builder.debugLog;
        supportMultiProcess = builder.supportMultiProcess;
    }

    public String getAppId() {
        return appId;
    }

    /** 1: personalized ads allowed, 0: not (the user opted out of the sale of data). */
    public static void setPAConsent(int consent) {
        paConsent = consent;
    }

    public static class Builder {
        private String appId;
        private boolean debugLog;
        private boolean supportMultiProcess;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debugLog(boolean debugLog) {
            this.debugLog = debugLog;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            this.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public Builder setPAConsent(int consent) {
            PAGConfig.setPAConsent(consent);
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(this);
        }
    }
}
