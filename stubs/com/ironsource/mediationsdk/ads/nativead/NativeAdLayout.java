// Stand-in for the LevelPlay (IronSource) SDK's native ad layout (com.unity3d.ads-mediation:mediation-sdk),
// which is not rebuilt here: holds the asset views the app bound; registering the ad makes its
// impression and makes the asset views report clicks.
package com.ironsource.mediationsdk.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    private View titleView;
    private View bodyView;
    private View advertiserView;
    private View iconView;
    private View callToActionView;
    private LevelPlayMediaView mediaView;

    public NativeAdLayout(Context context) {
        super(context);
    }

    public void setTitleView(View view) {
        titleView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setMediaView(LevelPlayMediaView view) {
        mediaView = view;
    }

    public void registerNativeAdViews(LevelPlayNativeAd nativeAd) {
        nativeAd.bind(this, mediaView);
        View.OnClickListener click = v -> nativeAd.clicked();
        for (View view : new View[] {titleView, bodyView, advertiserView, iconView, callToActionView}) {
            if (view != null) view.setOnClickListener(click);
        }
    }
}
