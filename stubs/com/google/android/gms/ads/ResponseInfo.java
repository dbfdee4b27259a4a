// Stand-in for com.google.android.gms.ads.ResponseInfo of Google Mobile Ads (com.google.android.gms:play-services-ads): which ad answered a request (the stand-in serves its ads itself), which is not rebuilt here.
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String responseId;
    private final String mediationAdapterClassName;

    public ResponseInfo(String responseId, String mediationAdapterClassName) {
        this.responseId = responseId;
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getResponseId() {
        return responseId;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    @Override
    public String toString() {
        return "ResponseInfo{responseId=" + responseId + ", adapter=" + mediationAdapterClassName + "}";
    }
}
