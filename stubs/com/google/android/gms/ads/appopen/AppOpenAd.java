// Stand-in for com.google.android.gms.ads.appopen.AppOpenAd of Google Mobile Ads (com.google.android.gms:play-services-ads) (see StandInFullScreenAd), which is not rebuilt here.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFullScreenAd;

public class AppOpenAd extends StandInFullScreenAd {
    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }

    private AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        AppOpenAd ad = new AppOpenAd(adUnitId);
        loaded(() -> callback.onAdLoaded(ad));
    }

    /**
     * The activity is ignored and nothing is displayed; the library shows the ad over it.
     */
    public void show(Activity activity) {
        play(null);
    }
}
