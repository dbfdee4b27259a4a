// Stand-in for the Pangle SDK's banner ad (com.pangle.global:pag-sdk), which is not rebuilt here: the
// loaded banner's view, made from the context the SDK was initialized with.
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.PAGAd;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

public class PAGBannerAd extends PAGAd<PAGBannerAdInteractionListener> {
    private final PAGBannerSize size;
    private View bannerView;

    private PAGBannerAd(String placementId, PAGBannerSize size) {
        super(placementId);
        this.size = size;
    }

    public static void loadAd(String placementId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        load(placementId, listener, new PAGBannerAd(placementId, request.getSize()));
    }

    public View getBannerView() {
        if (bannerView == null && PAGSdk.context() != null) {
            bannerView = new FrameLayout(PAGSdk.context());
        }
        return bannerView;
    }

    public void destroy() {
        setAdInteractionListener(null);
        bannerView = null;
    }
}
