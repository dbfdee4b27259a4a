/*
 * Wraps one LevelPlay native ad in the mediation core's NativeAdapter contract. The ad object is
 * built once at construction, using the optional ad space as its placement name, and load asks it
 * for creative. An inner listener turns LevelPlay callbacks into loadListener and showListener
 * calls and sets the ready flag. render wraps the caller's NativeView in a NativeAdLayout, copies
 * in the assets the ad supplies, registers the views and returns the layout with the set of filled
 * components. destroy clears views, detaches the listener, destroys the ad and nulls both listener
 * fields, so later callbacks reach nothing.
 */
package com.drabenex.xmediator.mediation.levelplay.nativead

import android.content.Context
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.native_.NativeAdapterView
import com.drabenex.xmediator.core.domain.native_.NativeComponent
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.getCategory
import com.drabenex.xmediator.mediation.levelplay.ecpm
import com.drabenex.xmediator.mediation.levelplay.isInvalid
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.x3mDescription
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.UUID

/**
 * The context is used both for the NativeAdLayout and for each LevelPlayMediaView created during
 * render.
 */
internal class LevelPlayNativeAdapter(
    private val context: Context,
    private val loadParams: LevelPlayLoadParams
) : NativeAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    /**
     * Keeps only the first dash-separated group of a random UUID, eight hex characters, and uses
     * it only as the log prefix that tells instances apart.
     */
    private val adapterId = UUID.randomUUID().toString().split("-").first()

    private var adLayout: ViewGroup? = null
    /**
     * True only after a successful load callback, and false again after a load failure or destroy.
     */
    override fun isReady(): Boolean =
        ready
    private var ready = false
    /**
     * Built eagerly while the adapter is constructed, so load and every render work on this same
     * ad instance.
     */
    private val nativeAd = createNativeAd()

    override fun load() {
        XMediatorLogger.info(Category.getCategory()) { loadLog() }
        // This returns nothing; success or failure arrives only through the Listener callbacks.
        nativeAd.loadAd()
    }

    private fun createNativeAd(): LevelPlayNativeAd =
        LevelPlayNativeAd.Builder().apply {
            // The placement name is set only when adSpace is non-null; otherwise the builder's
            // default is kept.
            loadParams.adSpace
                ?.let {
                    withPlacementName(it)
                }
            withListener(Listener())
        }.build()

    override fun destroy() {
        XMediatorLogger.info(Category.getCategory()) { destroyLog() }
        ready = false
        // Views are emptied and the layout reference dropped before the ad is destroyed, so the
        // old layout no longer holds the ad's views.
        adLayout?.removeAllViews()
        adLayout = null
        // The listener is detached before destroyAd, and both core listeners are then nulled, so a
        // late callback only logs.
        nativeAd.setListener(null)
        nativeAd.destroyAd()
        loadListener = null
        showListener = null
    }

    override suspend fun render(view: NativeView, unitId: String?): Either<AdapterShowError, NativeAdapterView> {
        XMediatorLogger.info(Category.getCategory()) { renderLog() }
        return renderSafely(view)
    }

    /**
     * Any Exception thrown while building the layout becomes a ShowFailed error with the fixed
     * code 100600 instead of escaping the suspend render call.
     */
    private fun renderSafely(view: NativeView): Either<AdapterShowError, NativeAdapterView> {
        return try {
            renderView(view)
        } catch (exception: Exception) {
            XMediatorLogger.error(Category.getCategory()) { renderFailedLog(exception) }
            AdapterShowError.ShowFailed(100600).error()
        }
    }

    private fun renderView(view: NativeView): Either<AdapterShowError, NativeAdapterView> {
        // A second render on the same ad first empties the views bound by the previous one, so
        // stale media and network views are not left attached.
        clearPreviousRender()
        val layout = NativeAdLayout(context)
        // If view.root already has a parent, Android's addView throws IllegalStateException, which
        // renderSafely reports as ShowFailed(100600).
        layout.addView(view.root)
        val usedComponents = bindViews(nativeAd, layout, view)
        // Registration comes after bindViews so the layout already knows every asset view it
        // should hand to the ad.
        layout.registerNativeAdViews(nativeAd)
        adLayout = layout
        return Either.Success(NativeAdapterView(layout, usedComponents))
    }

    private fun clearPreviousRender() {
        // There is no binder before the first render, so the clearing step is skipped then.
        val nativeAdViewBinder = nativeAd.getNativeAdViewBinder() ?: return
        XMediatorLogger.debug(Category.getCategory()) { clearRenderLog() }
        nativeAdViewBinder.networkNativeAdView?.removeAllViews()
        nativeAdViewBinder.nativeAdViewHolder.mediaView?.removeAllViews()
    }

    /**
     * Text and icon components are recorded only when the ad supplies the asset, even if the
     * matching view slot is null. For example, an ad with only a title and body, rendered into a
     * view with a media container, yields TITLE_LABEL, BODY_LABEL and MEDIA_VIEW.
     */
    private fun bindViews(
        ad: LevelPlayNativeAd,
        layout: NativeAdLayout,
        view: NativeView
    ): MutableSet<NativeComponent> {
        val components = mutableSetOf<NativeComponent>()

        ad.title?.let { adTitle ->
            components.add(NativeComponent.TITLE_LABEL)
            view.title?.text = adTitle
            layout.setTitleView(view.title)
        }

        ad.body?.let { body ->
            components.add(NativeComponent.BODY_LABEL)
            view.body?.text = body
            layout.setBodyView(view.body)
        }

        ad.advertiser?.let { advertiser ->
            components.add(NativeComponent.ADVERTISER_LABEL)
            view.advertiser?.text = advertiser
            layout.setAdvertiserView(view.advertiser)
        }

        ad.icon?.let { icon ->
            components.add(NativeComponent.ICON_IMAGE_VIEW)
            view.icon?.setImageDrawable(icon.drawable)
            layout.setIconView(view.icon)
        }

        ad.callToAction?.let { callToAction ->
            components.add(NativeComponent.CALL_TO_ACTION_BUTTON)
            view.callToAction?.text = callToAction
            layout.setCallToActionView(view.callToAction)
        }

        // Unlike the other assets, media depends on the caller's container, not the ad, and each
        // render adds a new LevelPlayMediaView to it.
        view.media?.let { vg ->
            components.add(NativeComponent.MEDIA_VIEW)
            val mv = LevelPlayMediaView(context)
            vg.addView(mv)
            layout.setMediaView(mv)
        }

        return components
    }

    private inner class Listener : LevelPlayNativeAdListener {
        override fun onAdLoadFailed(nativeAd: LevelPlayNativeAd?, error: IronSourceError?) {
            XMediatorLogger.info(Category.getCategory()) { loadFailLog(error) }
            ready = false
            // A missing error object is reported as code -1 with the message "Unknown error".
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    error?.errorCode ?: -1,
                    error?.errorMessage ?: "Unknown error"
                )
            )
        }

        override fun onAdClicked(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
            XMediatorLogger.debug(Category.getCategory()) { clickLog() }
            showListener?.onClicked()
        }

        override fun onAdImpression(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
            XMediatorLogger.info(Category.getCategory()) { impressionLog(adInfo) }

            // When adInfo converts to impression info, that info is passed on; otherwise the
            // no-argument impression callback is used.
            adInfo?.toAdapterImpressionInfo()
                ?.let { showListener?.onNetworkImpression(it) }
                ?: showListener?.onNetworkImpression()
        }

        override fun onAdLoaded(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
            XMediatorLogger.info(Category.getCategory()) { loadedLog(adInfo, nativeAd) }
            handleLoad(adInfo)
        }

        private fun handleLoad(adInfo: AdInfo?) {
            // A load without AdInfo still counts as success, but no sub-network or extras are
            // reported.
            if (adInfo == null) {
                ready = true
                loadListener?.onLoaded()
                return
            }

            // An ad flagged invalid is reported as a failed request with code 100301 and message
            // "invalid_ad", and ready is not set.
            if (adInfo.isInvalid()) {
                XMediatorLogger.error(Category.getCategory()) { invalidLoadLog(adInfo) }
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        100301,
                        "invalid_ad"
                    )
                )
                return
            }

            ready = true

            // The sub-network comes from AdInfo, and the extras map is built from its ecpm value.
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    subNetwork = adInfo.adNetwork,
                    extras = adInfo.ecpm.toExtrasMap()
                )
            )
        }
    }

    /**
     * With adapterId 1a2b3c4d and adSpace "main", "Load" becomes "Native { adapterId: 1a2b3c4d
     * adSpace: main } - Load". Without an ad space, only a blank stands in its place.
     */
    private fun logWithAdapter(message: String): String {
        val adSpace = loadParams.adSpace?.let { "adSpace: $it" } ?: ""
        return "Native { adapterId: $adapterId $adSpace } - $message"
    }

    private fun loadLog(): String = logWithAdapter("Load")

    private fun destroyLog(): String = logWithAdapter("Destroy")

    private fun clearRenderLog(): String = logWithAdapter("Clear previous render ad")

    private fun renderLog(): String = logWithAdapter("Render view")

    private fun renderFailedLog(exception: Exception): String =
        logWithAdapter("Render view failed: Exception: ${exception::class.java.simpleName} | message ${exception.message}")

    private fun invalidLoadLog(adInfo: AdInfo): String {
        return logWithAdapter("onAdLoaded but ad is invalid. LoadInfo $loadParams - AdInfo $adInfo")
    }

    private fun loadFailLog(error: IronSourceError?): String =
        logWithAdapter("Fail to load. { code: ${error?.errorCode}, Message: ${error?.errorMessage} }")

    private fun clickLog(): String = logWithAdapter("Clicked")

    private fun impressionLog(adInfo: AdInfo?): String =
        logWithAdapter("Impression { ad_info: $adInfo")

    /**
     * When the callback passes no ad, the description is null and appears in the message as the
     * text "null".
     */
    private fun loadedLog(adInfo: AdInfo?, ad: LevelPlayNativeAd?): String {
        val x3mAd = ad?.x3mDescription()
        return logWithAdapter("Loaded { ad_info: $adInfo, native_ad: $x3mAd")
    }
}
