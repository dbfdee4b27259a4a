/*
 * Loads one MAX native ad for manual rendering and places it in the caller's view. load registers
 * a listener on the MaxNativeAdLoader and starts the request. The listener keeps the MaxAd, then
 * reports loads, failures and clicks to whichever listeners are set at that moment. render needs a
 * successful load first: it renders the kept ad into a new MAX native view and adds that view
 * under the NativeView's root. destroy releases the ad and the loader and clears the kept ad, so
 * isReady then answers false.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.native_.NativeAdapterView
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * A MAX native ad (manual rendering): loaded with MaxNativeAdLoader, rendered into a MAX native
 * view placed in the caller's NativeView.
 */
class NativeAdapter2(
    adUnitId: String,
    private val context: Context,
    private val logTag: Category,
    private val enabled: Boolean,
    private val extras: Map<String, Any>,
) : NativeAdapter {
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    private val loader = MaxNativeAdLoader(adUnitId, context)
    private var loadedAd: MaxAd? = null

    override fun load() {
        // A disabled format fails at once with the error name FORMAT_DISABLED, and the loader gets
        // no listener and sends no request.
        if (!enabled) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "FORMAT_DISABLED"))
            return
        }
        loader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                // Keeping the ad is what makes isReady true and lets render go on; the
                // MaxNativeAdView MAX passes here is not used, since render builds its own.
                loadedAd = ad
                loadListener?.onLoaded(AdapterLoadInfo(ad.creativeId, ad.networkName))
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                XMediatorLogger.info(logTag) { "onNativeAdLoadFailed: ${error.code} -> ${error.message}" }
                // MAX's numeric code and message go into the load error, with the second argument
                // left null.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.code, null, error.message))
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                // Clicks go to the show listener read at click time, so a click before a show
                // listener is set is dropped.
                showListener?.onClicked()
            }
        })
        loader.loadAd()
    }

    override fun isReady(): Boolean = loadedAd != null

    override suspend fun render(nativeView: NativeView, adSpace: String?): Either<AdapterShowError, NativeAdapterView> {
        val ad = loadedAd ?: return error(AdapterShowError.ShowFailed(errorName = "NOT_LOADED"))
        val adView = MaxNativeAdView(context)
        // The loader's render answers false when it could not bind the ad to the view; then
        // nothing is added to the NativeView and onShowed is not called.
        if (!loader.render(adView, ad)) return error(AdapterShowError.ShowFailed(errorName = "RENDER_FAILED"))
        (nativeView.root as? ViewGroup)?.addView(adView)
        showListener?.onShowed()
        return success(NativeAdapterView(adView, emptySet()))
    }

    override fun destroy() {
        // The ad is destroyed through the loader before the loader itself; clearing loadedAd
        // afterwards makes a later render answer NOT_LOADED.
        loadedAd?.let { loader.destroy(it) }
        loader.destroy()
        loadedAd = null
    }
}
