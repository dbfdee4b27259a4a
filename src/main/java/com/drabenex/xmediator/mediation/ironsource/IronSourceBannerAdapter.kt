/*
 * Wraps an IronSource demand-only banner as a BannerAdapter. load creates a layout sized from
 * BannerSize, attaches a listener that forwards SDK callbacks to loadListener and showListener,
 * and exposes the layout as view. A companion set shared by all banner adapters keeps two adapters
 * from loading the same instance id at once. destroy frees the id and the SDK banner only when
 * this adapter reserved them.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.getIronSourceCategory
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

internal class IronSourceBannerAdapter(
    private val activityRef: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams,
    private val bannerSize: BannerSize,
) : BannerAdapter {
    private var bannerLayout: ISDemandOnlyBannerLayout? = null
    /**
     * True only after this adapter added its instance id to the shared set, so destroy never
     * removes an id that another adapter reserved.
     */
    private var loadRequested = false
    override var loadListener: LoadableListener? = null
    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware = false

    /**
     * Each event is forwarded by kind and instanceId is ignored, because every adapter owns its
     * own layout and listener.
     */
    private val bannerListener = object : ISDemandOnlyBannerListener {
        override fun onBannerAdLoaded(instanceId: String?) {
            XMediatorLogger.info(Category.getIronSourceCategory()) { "onLoad" }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onBannerAdLoadFailed(instanceId: String?, error: IronSourceError?) {
            XMediatorLogger.info(Category.getIronSourceCategory()) { "onFailedToLoad ${error?.errorCode}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    error?.errorCode,
                    null,
                    error?.errorMessage
                )
            )
        }

        override fun onBannerAdClicked(instanceId: String?) {
            XMediatorLogger.debug(Category.getIronSourceCategory()) { "onClicked" }
            showListener?.onClicked()
        }

        override fun onBannerAdLeftApplication(instanceId: String?) {
            XMediatorLogger.info(Category.getIronSourceCategory()) { "onBannerAdLeftApplication" }
        }

        override fun onBannerAdShown(instanceId: String?) {
            showListener?.onShowed()
        }
    }

    /**
     * Phone and Mrec map to fixed SDK sizes, Tablet to a custom size built from its width and
     * height, and any other size falls back to BANNER.
     */
    private fun toIronSourceSize(size: BannerSize): ISBannerSize {
        return when (size) {
            BannerSize.Phone -> ISBannerSize.BANNER
            BannerSize.Mrec -> ISBannerSize.RECTANGLE
            BannerSize.Tablet -> ISBannerSize(size.width, size.height)
            else -> ISBannerSize.BANNER
        }
    }

    override fun destroy() {
        XMediatorLogger.info(Category.getIronSourceCategory()) { "onDestroy" }
        if (loadRequested) {
            loadedInstanceIds.remove(loadParams.instanceId)
            IronSource.destroyISDemandOnlyBanner(loadParams.instanceId)
        }
        loadRequested = false
        // Detaches bannerListener from the layout so later SDK callbacks are no longer forwarded
        // to this adapter's listeners.
        bannerLayout?.removeBannerListener()
        bannerLayout = null
    }

    override fun load() {
        XMediatorLogger.debug(Category.getIronSourceCategory()) { "onLoad" }
        // A collected activity fails the load at once with MISSING_ACTIVITY, and no instance id is
        // reserved.
        val activity = activityRef.get()
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = "MISSING_ACTIVITY"
                )
            )
            return
        }

        // While another adapter still holds this id, the load fails with ALREADY_LOADED instead of
        // creating a second banner.
        if (loadedInstanceIds.contains(loadParams.instanceId)) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = "ALREADY_LOADED"
                )
            )
        } else {
            // The id is reserved before the SDK load starts and stays reserved even if the load
            // later fails, until destroy removes it.
            loadRequested = true
            loadedInstanceIds.add(loadParams.instanceId)
            bannerLayout = IronSource.createBannerForDemandOnly(activity, toIronSourceSize(bannerSize))
            bannerLayout?.setBannerDemandOnlyListener(bannerListener)
            // view is set before loading finishes, so it is non-null as soon as load returns, even
            // if the banner later fails.
            view = bannerLayout
            IronSource.loadISDemandOnlyBanner(activity, bannerLayout, loadParams.instanceId)
        }
    }

    companion object {
        // Instance ids with a banner load in progress or loaded, shared by all banner adapters
        private val loadedInstanceIds = hashSetOf<String>()
    }
}
