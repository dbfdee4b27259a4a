/*
 * Adapts a Unity banner to the mediator's BannerAdapter contract. load creates a BannerView on the
 * weakly held activity and exposes it as view. It then asks AdLoadOptionsResolver for options
 * before calling the banner's load. Unity's listener callbacks are forwarded to loadListener and
 * showListener. destroy cancels any pending markup fetch and drops the banner, so a resolve that
 * finishes later reports a failure instead of loading.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.view.View

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.infrastructure.AdStringServiceDefault
import com.drabenex.xmediator.mediation.unity.utils.unityLogTag
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

import java.lang.ref.WeakReference
import java.util.UUID

internal class UnityBannerAdapter(
    private val bannerSize: BannerSize,
    private val loadParams: UnityLoadParams,
    private val activityReference: WeakReference<Activity>
) : BannerAdapter {

    override var view: View? = null
    private var bannerView: BannerView? = null

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = false

    /**
     * One random id per adapter instance, reused as the objectId by every load of this banner.
     */
    private val requestId = UUID.randomUUID().toString()
    private val adLoadOptionsResolver = AdLoadOptionsResolver(
        AdStringServiceDefault(), loadParams, requestId
    )

    /**
     * Clicks go to showListener and load results go to loadListener. When a listener is null, its
     * events are dropped.
     */
    private val bannerListener = object : BannerView.Listener() {
        override fun onBannerClick(bannerAdView: BannerView?) {
            showListener?.onClicked()
        }

        override fun onBannerFailedToLoad(bannerAdView: BannerView?, errorInfo: BannerErrorInfo) {
            XMediatorLogger.info(
                category = Category.unityLogTag,
                message = { failedToLoadMessage(errorInfo) }
            )
            // The ordinal of Unity's error code enum serves as the numeric error code.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(errorInfo.errorCode.ordinal, errorInfo.errorMessage)
            )
        }

        override fun onBannerLoaded(bannerAdView: BannerView) {
            XMediatorLogger.info(
                category = Category.unityLogTag,
                message = { loadedMessage(bannerAdView) }
            )
            loadListener?.onLoaded()
        }

        override fun onBannerShown(bannerAdView: BannerView?) { }
    }

    override fun load() {
        // If the activity has been collected, the load fails at once with MISSING_ACTIVITY and no
        // banner is created.
        val activity = activityReference.get()
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY")
            )
            return
        }
        // The view is published before the options resolve, so it exists even if the load later
        // fails.
        bannerView = BannerView(activity, loadParams.placementId, createBannerSize())
            .also {
                it.listener = bannerListener
            }.also {
                view = it
            }
        // The result can arrive after destroy, because the markup may be fetched asynchronously.
        adLoadOptionsResolver.resolve { result ->
            when (result) {
                is Either.Error -> loadListener?.onFailedToLoad(result.error)

                is Either.Success ->
                    if (bannerView != null) {
                        bannerView?.load(result.value)
                    } else {
                        // Reached when destroy has cleared bannerView while the options were being
                        // resolved.
                        loadListener?.onFailedToLoad(
                            AdapterLoadError.RequestFailed(message = "DESTROYED_BEFORE_LOAD")
                        )
                    }
            }
        }
    }

    override fun destroy() {
        // Cancelling the resolver stops a pending markup fetch. Clearing bannerView makes any
        // later resolve result report DESTROYED_BEFORE_LOAD.
        adLoadOptionsResolver.cancel()
        bannerView?.destroy()
        bannerView = null
    }

    /**
     * The mediator's width and height pass straight through to Unity's banner size.
     */
    private fun createBannerSize() = UnityBannerSize(bannerSize.width, bannerSize.height)

    private fun loadedMessage(bannerAdView: BannerView) = "onBannerLoaded: placementId: ${bannerAdView.placementId}"

    private fun failedToLoadMessage(errorInfo: BannerErrorInfo) = "onBannerFailedToLoad: ${errorInfo.errorMessage} "
}
