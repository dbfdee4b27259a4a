// Stand-in for the Pangle SDK (com.pangle.global:pag-sdk), which is not rebuilt here.
package com.bytedance.sdk.openadsdk.api.interstitial;

import com.bytedance.sdk.openadsdk.api.PAGRequest;

public class PAGInterstitialRequest extends PAGRequest {
}
