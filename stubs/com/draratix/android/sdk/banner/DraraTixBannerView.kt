// Stand-in for com.draratix.android.sdk.banner.DraraTixBannerView of the DraraTix SDK, which is not
// rebuilt here: an empty view. No network: loadAd has an ad at once and, once loaded, the banner
// opens and records its impression. Callbacks come on the main thread after the call returns.
package com.draratix.android.sdk.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

class DraraTixBannerView(
    context: Context,
    val bannerSize: DraraTixBannerSize,
    val placementName: String,
) : FrameLayout(context) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: DraraTixBannerListener? = null
    private var destroyed = false

    fun setListener(listener: DraraTixBannerListener?) {
        this.listener = listener
    }

    fun loadAd(onLoaded: (Boolean) -> Unit) {
        handler.post {
            onLoaded(!destroyed)
            if (!destroyed) {
                listener?.onAdOpened(this)
                listener?.onAdImpression(this)
            }
        }
    }

    fun destroy() {
        destroyed = true
        listener = null
    }
}
