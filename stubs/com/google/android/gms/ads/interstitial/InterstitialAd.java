// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd of Google Mobile Ads (com.google.android.gms:play-services-ads) (see StandInFullScreenAd), which is not rebuilt here.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFullScreenAd;

/**
 * Loading here only ever reports onAdLoaded, and show ignores its activity, whereas Google Mobile
 * Ads can report load failures and uses the activity to display the ad.
 */
public class InterstitialAd extends StandInFullScreenAd {
    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        InterstitialAd ad = new InterstitialAd(adUnitId);
        loaded(() -> callback.onAdLoaded(ad));
    }

    public void show(Activity activity) {
        play(null);
    }
}
