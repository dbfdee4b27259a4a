// Stand-in for com.google.android.gms.ads.nativead.NativeAd of Google Mobile Ads (com.google.android.gms:play-services-ads), which is not rebuilt here: a loaded native ad's assets.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.ResponseInfo;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final String headline;
    private final ResponseInfo responseInfo;

    public NativeAd(String headline, ResponseInfo responseInfo) {
        this.headline = headline;
        this.responseInfo = responseInfo;
    }

    public String getHeadline() {
        return headline;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * Frees nothing here; the real ad releases its resources.
     */
    public void destroy() {
    }
}
