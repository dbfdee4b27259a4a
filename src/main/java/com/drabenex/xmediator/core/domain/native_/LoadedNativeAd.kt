/*
 * Wraps a loaded native adapter for showing. render asks the adapter for its view, places it in
 * the app's container, and maps a failure to NativeShowError. The AdapterShowListener callbacks
 * pass show events to the app's listener, and they report show errors and impressions to the
 * AdNotifier. The caller sets adSpace, which is used for the notifier and for the app's
 * ImpressionData. hasImpression turns true once a network impression arrives, and only this class
 * can set it.
 */
package com.drabenex.xmediator.core.domain.native_

import android.view.ViewGroup
import com.drabenex.xmediator.core.api.Native
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.mediation.errors.toShowError
import com.drabenex.xmediator.core.domain.tracking.AdNotifier
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * A native ad whose adapter was handed over: renders it into the app's view and passes the
 * adapter's show events to the Native listener.
 */
class LoadedNativeAd(
    val adInfo: WaterfallResult,
    val notifier: AdNotifier,
    val adapter: NativeAdapter,
    private val logger: AdTypeLogger,
) : AdapterShowListener {

    /** The coroutine contexts rendering runs in: views are touched on the main thread. */
    class ContextProvider {
        /**
         * Lazy, so Dispatchers.Main is first looked up when the context is actually requested.
         */
        val renderContext: Lazy<CoroutineContext> = lazy { Dispatchers.Main }
    }

    val contextProvider = ContextProvider()
    /**
     * While null, every show event from the adapter is dropped after any notifier call.
     */
    var listener: Native.Listener? = null
    var adSpace: String? = null
    var hasImpression = false
        private set

    suspend fun render(
        nativeView: NativeView,
        adSpace: String?,
        options: Map<String, Any>,
        container: ViewGroup,
    ): Either<NativeShowError, NativeAdapterView> =
        when (val result = adapter.render(nativeView, adSpace)) {
            is Either.Success -> {
                // The view is detached from any earlier parent first, because Android rejects
                // adding a view that already has a parent, for example after a re-render into
                // another container.
                val view = result.value.nativeAdView
                (view.parent as? ViewGroup)?.removeView(view)
                // Clearing the container leaves this ad's view as its only child.
                container.removeAllViews()
                container.addView(view)
                result.value.success()
            }
            is Either.Error -> {
                logger.log(Level.DEBUG) { "Render failed: ${result.error}" }
                // Blocked has no network code, so its reason becomes the error name. ShowFailed(3,
                // "x") maps to RenderFailed(3, "x"), and Blocked("y") maps to RenderFailed(null,
                // "y").
                when (val error = result.error) {
                    is AdapterShowError.ShowFailed -> NativeShowError.RenderFailed(error.adapterCode, error.errorName)
                    is AdapterShowError.Blocked -> NativeShowError.RenderFailed(null, error.reason)
                }.error()
            }
        }

    override fun onShowed() {
        listener?.onShowed()
    }

    override fun onClicked() {
        listener?.onClicked()
    }

    override fun onDismissed() {
        listener?.onDismissed()
    }

    /**
     * The notifier records the error before the app's listener hears of it, and it does so even
     * when no listener is set.
     */
    override fun onFailedToShow(adapterShowError: AdapterShowError) {
        val error = adapterShowError.toShowError()
        notifier.notifyShowError(error)
        listener?.onFailedToShow(error)
    }

    /**
     * hasImpression is set and the ad space handed to the notifier before the impression is
     * reported. As a result, the flag is true even when the notifier returns null.
     */
    override fun onNetworkImpression(info: AdapterImpressionInfo) {
        hasImpression = true
        notifier.updateAdSpace(adSpace)
        // A null from the notifier ends here, so the app's listener gets no onImpression for that
        // event.
        val impression = notifier.notifyImpression(info) ?: return
        listener?.onImpression(
            ImpressionData(
                placementId = adInfo.placementId,
                adSpace = adSpace,
                adNetwork = impression.networkName,
                revenue = impression.revenue,
            )
        )
    }
}
