// Stand-in for the Pangle SDK (com.pangle.global:pag-sdk), which is not rebuilt here.
package com.bytedance.sdk.openadsdk.api;

public interface PAGAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
