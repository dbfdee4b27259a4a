// Stand-in for the SDK's Native api class (not in the tree): one native ad of a placement, loaded
// through the domain's NativeAd (the native waterfall) and rendered into the container the caller
// gives; its listener gets the load and show events. The SDK's own LoadBlock/ShowBlock/
// ShowAutorefresh* extensions reach the internals named here.
package com.drabenex.xmediator.core.api

import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.banner.BannerViewable
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.InitializationCheck
import com.drabenex.xmediator.core.domain.native_.NativeAd
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration
import com.drabenex.xmediator.core.domain.native_.NativeShowError
import com.drabenex.xmediator.core.domain.native_.NativeShowResult
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.tracking.adopportunity.AdOpportunityTracker
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.mapResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toLoadResult
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.short
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class Native private constructor(val placementId: String) {

    interface Listener : LoadListener, ShowListener

    /** Told by an autorefreshing render which ad it showed. */
    interface AutorefreshListener {
        fun markShown(ad: NativeAd)
    }

    /** The dispatchers the blocks switch to; views are touched on [ui] only. */
    internal class CoroutineContexts(val ui: CoroutineContext)

    /** Where the ad is rendered: the caller's container, once show was called. */
    internal class RenderSurface(var widget: ViewGroup? = null)

    /** Puts the banner view that stood before a failed native render back into its viewable. */
    internal class BannerShow {
        fun showBanner(bannerView: View, viewable: BannerViewable) {
            (bannerView.parent as? ViewGroup)?.removeView(bannerView)
            viewable.removeAllViews()
            viewable.addView(bannerView)
        }
    }

    private val uuid = UUID.randomUUID().short()
    internal val log = AdTypeLogger(AdType.NATIVE, uuid, placementId)
    internal val coroutineContexts = CoroutineContexts(ui = Dispatchers.Main)
    internal val renderSurface = RenderSurface()
    internal val bannerShow = BannerShow()
    internal var bannerState: View? = null
    private var ad: NativeAd? = null

    /** The last successful render. */
    internal var nativeAd: NativeShowResult? = null
    private val scope = CoroutineScope(SupervisorJob() + coroutineContexts.ui)

    var listener: Listener? = null

    /** The native wrapper sets the listener by this call; own JVM name beside the property's setter. */
    @JvmName("setListenerOf")
    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    val isReady: Boolean
        get() = ad?.isReady() == true

    fun load() {
        scope.launch { loadBlock() }
    }

    fun show(container: ViewGroup, configuration: NativeRenderConfiguration, adSpace: String?, forceRefresh: Boolean) {
        scope.launch { showBlock(container, configuration, adSpace ?: "", forceRefresh) }
    }

    fun destroy() {
        scope.cancel()
        ad?.destroy()
        ad = null
        nativeAd = null
        listener = null
    }

    /** Loads a new NativeAd in place of the previous one and tells the listener the outcome. */
    internal suspend fun performLoad() {
        ad?.destroy()
        val newAd = newNativeAd()
        ad = newAd
        when (val result = newAd.load()) {
            is Either.Success -> listener?.onLoaded(result.value.adInfo.mapResult())
            is Either.Error -> listener?.onFailedToLoad(
                result.error.failure.toLoadError(),
                (result.error.failure as? LoadFailure.NoFill)?.waterfallResult?.toLoadResult(),
            )
        }
    }

    /**
     * Renders the loaded ad into [renderSurface]; with [runRetroactiveWaterfall] a shown ad is
     * replaced by a freshly loaded one first.
     */
    internal suspend fun performShow(
        renderSurface: ViewGroup,
        configuration: NativeRenderConfiguration,
        adSpace: String,
        runRetroactiveWaterfall: Boolean,
    ) {
        this.renderSurface.widget = renderSurface
        if (runRetroactiveWaterfall && ad?.hasImpression() == true) performLoad()
        val current = ad ?: return listener?.onFailedToShow(ShowError.NotRequested) ?: Unit
        when (val result = current.show(renderSurface, configuration, adSpace, listener)) {
            is Either.Success -> {
                log.log(Level.INFO) { "Native shown" }
                nativeAd = result.value
                listener?.onShowed()
            }
            is Either.Error -> listener?.onFailedToShow(result.error.toShowError())
        }
    }

    private fun NativeShowError.toShowError(): ShowError = when (this) {
        NativeShowError.NotLoaded, NativeShowError.LoadFailed -> ShowError.NotRequested
        NativeShowError.Loading -> ShowError.Loading
        NativeShowError.Destroyed -> ShowError.AlreadyUsed
        else -> ShowError.ShowFailed(errorName = toString())
    }

    private fun newNativeAd(): NativeAd {
        val notifierService = DependencyContainer.notifier(placementId, AdType.NATIVE, uuid)
        return NativeAd(
            uuid = uuid,
            placementId = placementId,
            adTypeLogger = log,
            adNotifierProvider = AdNotifierProvider(
                AdType.NATIVE,
                notifierService,
                DependencyContainer.appVisibility.value,
                DependencyContainer.tracking.value,
                AdOpportunityTracker(uuid, placementId, AdType.NATIVE, DependencyContainer.opportunity.value),
            ),
            adProviderService = DependencyContainer.adProvider.value.prepareFor(AdCacheType.Native, placementId),
        )
    }

    companion object {
        /** [wrapped]: made by NativeAds' wrapper, which sets the listener and loads it itself. */
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun create(placementId: String, wrapped: Boolean): Native {
            check(InitializationCheck().isInitialized()) {
                "XMediator has not been initialized yet. Make sure to call XMediator.initialize()"
            }
            return Native(placementId)
        }
    }
}
