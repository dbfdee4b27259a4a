/*
 * Tracks one native ad through a status state machine. Load runs a fresh NativeAdLoader waterfall
 * for the placement and moves status from Loading to Loaded or LoadFailed. The first show of a
 * Loaded result wraps its adapter in a LoadedNativeAd, inflates a NativeView from the configured
 * layout, and renders on the ad's render context, ending in Shown or ShowFailed. Later shows while
 * Shown re-render that same ad into a new view. Every status change goes through the private
 * setter, and destroy releases the adapter only when an ad was Shown.
 */
package com.drabenex.xmediator.core.domain.native_

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.drabenex.xmediator.core.api.Native
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.adprovider.AdProviderService
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.ShowFailureReason
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoadSuccess
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level

import kotlinx.coroutines.withContext

class NativeAd(
    val uuid: String,
    private val placementId: String,
    private val adTypeLogger: AdTypeLogger,
    private val adNotifierProvider: AdNotifierProvider,
    private val adProviderService: AdProviderService
) {

    /**
     * Starts as NotLoaded and only this class replaces it; each transition stores a new status
     * instance carrying the data that state needs.
     */
    var status: NativeAdStatus = NativeAdStatus.NotLoaded()
        private set

    /**
     * Shown counts as ready because show re-renders the same ad again, while Loaded is ready for
     * its first render.
     */
    fun isReady(): Boolean = when (status) {
        is NativeAdStatus.NotLoaded, is NativeAdStatus.LoadFailed, is NativeAdStatus.ShowFailed,
        is NativeAdStatus.Loading, is NativeAdStatus.Destroyed -> false
        is NativeAdStatus.Loaded, is NativeAdStatus.Shown -> true
    }

    /**
     * Only a Shown ad can report an impression; every other state answers false without consulting
     * an adapter.
     */
    fun hasImpression(): Boolean = when (val state = status) {
        is NativeAdStatus.Shown -> state.ad.hasImpression
        else -> false
    }

    fun destroy() {
        adTypeLogger.log(Level.DEBUG) { destroyMessage(this) }

        val state = status
        // Only Shown holds a LoadedNativeAd with a live adapter; a Loaded result that was never
        // shown is not destroyed here.
        if (state is NativeAdStatus.Shown) {
            // Listeners are cleared before adapter.destroy so callbacks raised during or after
            // teardown find no reference back to this ad or the publisher listener.
            state.ad.listener = null
            state.ad.adapter.showListener = null
            state.ad.adapter.loadListener = null
            state.ad.adapter.destroy()
        }

        // Destroyed is set in every case, so show then returns NativeShowError.Destroyed and
        // isReady returns false; load does not check status and would start a new waterfall.
        status = NativeAdStatus.Destroyed()
    }

    suspend fun load(): Either<WaterfallLoadError, WaterfallLoadSuccess> {
        // A new loader per call keeps repeated loads from sharing waterfall state, and it is held
        // in Loading while it runs.
        val waterfall = NativeAdLoader(adTypeLogger, adNotifierProvider, adProviderService)

        // Set before the suspend point, so a show made while the waterfall is still running
        // returns NativeShowError.Loading.
        status = NativeAdStatus.Loading(waterfall)
        val result = waterfall.load(placementId)

        return when (result) {
            is Either.Error -> {
                status = NativeAdStatus.LoadFailed(result.error)
                result.error.error()
            }

            is Either.Success -> {
                // The whole load result is kept for show, while the caller receives only its inner
                // result.
                status = NativeAdStatus.Loaded(result.value)
                result.value.result.success()
            }
        }
    }

    suspend fun show(
        container: ViewGroup,
        configuration: NativeRenderConfiguration,
        adSpace: String?,
        listener: Native.Listener?
    ): Either<NativeShowError, NativeShowResult> {
        // Non-renderable states map to fixed errors without touching views; ShowFailed returns the
        // error stored at failure, so a failed ad stays failed until load runs again.
        return when (val state = status) {
            is NativeAdStatus.NotLoaded -> NativeShowError.NotLoaded.error()

            is NativeAdStatus.Loading -> NativeShowError.Loading.error()

            is NativeAdStatus.LoadFailed -> NativeShowError.LoadFailed.error()

            is NativeAdStatus.ShowFailed -> state.error.error()

            is NativeAdStatus.Loaded -> {
                val loaded = state.result
                // The view is built before the adapter is checked, so a layout that fails to
                // inflate returns ViewCreationFailed and leaves status Loaded for a retry.
                val nativeView = createNativeView(container, configuration.layout)

                if (nativeView == null) {
                    NativeShowError.ViewCreationFailed(100600).error()
                } else {
                    consumeAndRenderFirst(loaded, container, nativeView, configuration, adSpace, listener)
                }
            }

            is NativeAdStatus.Shown -> {
                // Reuses the ad already held in Shown, and status stays Shown when the re-render
                // succeeds.
                renderNext(state.ad, container, configuration, adSpace, listener)
            }

            is NativeAdStatus.Destroyed -> NativeShowError.Destroyed.error()
        }
    }

    private suspend fun consumeAndRenderFirst(
        loaded: NativeLoadResult,
        container: ViewGroup,
        nativeView: NativeView,
        configuration: NativeRenderConfiguration,
        adSpace: String?,
        listener: Native.Listener?
    ): Either<NativeShowError, NativeShowResult> {
        // Any loaded value that is not a NativeAdapter becomes null and falls through to the
        // invalid-adapter branch.
        val adapter = loaded.result.loadable.takeIf { it is NativeAdapter } as? NativeAdapter
        val nativeAd: Either<NativeShowError, LoadedNativeAd> = adapter?.let {
            LoadedNativeAd(
                loaded.result.adInfo,
                loaded.notifier,
                it,
                loaded.logger
            ).success()
        } ?: run {
            // The loaded adapter cannot render native ads
            loaded.notifier.notifyShowAttempt(adSpace)
            // The attempt is reported first so tracking sees an attempt paired with its failure
            // reason.
            loaded.notifier.notifyShowFailure(ShowFailureReason.INVALID_ADAPTER)
            NativeShowError.InvalidAdapter.error()
        }

        return when (nativeAd) {
            is Either.Success -> {
                renderFirstAd(
                    nativeAd,
                    container,
                    nativeView,
                    configuration,
                    adSpace,
                    listener,
                    loaded
                )
            }

            is Either.Error -> {
                // Storing ShowFailed makes every later show return InvalidAdapter without
                // retrying.
                status = NativeAdStatus.ShowFailed(nativeAd.error)
                nativeAd.error.error()
            }
        }
    }

    private suspend fun renderFirstAd(
        nativeAd: Either.Success<NativeShowError, LoadedNativeAd>,
        container: ViewGroup,
        nativeView: NativeView,
        configuration: NativeRenderConfiguration,
        adSpace: String?,
        listener: Native.Listener?,
        loaded: NativeLoadResult
    ): Either<NativeShowError, NativeShowResult> {
        val createdAd = nativeAd.value

        val options = configuration.options

        // Listeners are attached before rendering so callbacks the adapter raises while rendering
        // reach createdAd, which already holds the publisher listener.
        createdAd.notifier.notifyShowAttempt(adSpace)
        createdAd.adSpace = adSpace
        createdAd.listener = listener
        createdAd.adapter.showListener = createdAd
        return when (val showResult =
            withContext(createdAd.contextProvider.renderContext.value) {
                createdAd.render(nativeView, adSpace, options, container)
            }) {
            is Either.Success ->
                showSuccess(showResult, nativeView, createdAd, loaded)

            is Either.Error -> {
                // On failure the adapter is torn down in the same order as destroy, then
                // ShowFailed is stored, so this ad cannot be shown again without a new load.
                logShowFailure(nativeView)
                createdAd.listener = null
                createdAd.adapter.showListener = null
                createdAd.adapter.loadListener = null
                createdAd.adapter.destroy()
                status = NativeAdStatus.ShowFailed(showResult.error)
                showResult.error.error()
            }
        }
    }

    /**
     * Re-renders an ad that is already Shown into a freshly inflated view; unlike the first
     * render, no show attempt is notified.
     */
    private suspend fun renderNext(
        loadedAd: LoadedNativeAd,
        container: ViewGroup,
        configuration: NativeRenderConfiguration,
        adSpace: String?,
        listener: Native.Listener?
    ): Either<NativeShowError, NativeShowResult> {
        // A view that fails to inflate returns before any listener changes, so status stays Shown.
        val nativeView = createNativeView(container, configuration.layout)
            ?: return NativeShowError.ViewCreationFailed(100600).error()

        val options = configuration.options

        // Replaces the ad space and publisher listener with this call's values, so the latest
        // show's listener receives callbacks.
        loadedAd.adSpace = adSpace
        loadedAd.listener = listener
        loadedAd.adapter.showListener = loadedAd

        return when (val showResult =
            withContext(loadedAd.contextProvider.renderContext.value) {
                loadedAd.render(nativeView, adSpace, options, container)
            }) {
            is Either.Success -> {
                reshowSuccess(showResult, nativeView, loadedAd)
            }

            is Either.Error -> {
                logShowFailure(nativeView)

                loadedAd.listener = null
                loadedAd.adapter.showListener = null
                loadedAd.adapter.loadListener = null
                loadedAd.adapter.destroy()
                // A failed re-render destroys the shared adapter, so the ad leaves Shown for
                // ShowFailed even after an earlier successful render.
                status = NativeAdStatus.ShowFailed(showResult.error)

                showResult.error.error()
            }
        }
    }

    /**
     * Only the first successful render moves status to Shown; its result flag is true, while
     * reshowSuccess returns false.
     */
    private fun showSuccess(
        showResult: Either.Success<NativeShowError, NativeAdapterView>,
        nativeView: NativeView,
        loaded: LoadedNativeAd,
        fullScreenAdInteractor: NativeLoadResult
    ): Either.Success<NativeShowError, NativeShowResult> {
        adTypeLogger.log(Level.DEBUG) { showSuccessMessage(this, nativeView, showResult) }
        status = NativeAdStatus.Shown(loaded)
        return NativeShowResult(
            fullScreenAdInteractor.result.adInfo,
            true
        ).success()
    }

    private fun reshowSuccess(
        showResult: Either.Success<NativeShowError, NativeAdapterView>,
        nativeView: NativeView,
        loaded: LoadedNativeAd
    ): Either.Success<NativeShowError, NativeShowResult> {
        adTypeLogger.log(Level.DEBUG) { reshowSuccessMessage(this, nativeView, showResult) }
        // Reports the already-shown ad's info with the flag false, marking a re-show.
        return NativeShowResult(
            loaded.adInfo,
            false
        ).success()
    }

    private fun logShowFailure(nativeView: NativeView) {
        adTypeLogger.log(Level.DEBUG) { showFailureMessage(this, nativeView) }
    }

    // Inflates the configured layout and binds each declared component to its view
    private fun createNativeView(container: ViewGroup, layout: NativeLayout): NativeView? {
        val context = container.context
        return when (layout) {
            is NativeLayout.LayoutResource -> {
                // A null from inflateLayout propagates as null, which both callers turn into
                // ViewCreationFailed.
                inflateLayout(context, layout.layoutResId)?.let { root ->
                    NativeView(root).apply {
                        for ((component, resId) in layout.componentsResId) {
                            when (component) {
                                // Each lookup is cast with as?, so a missing id or a view of
                                // another type leaves that slot null instead of throwing.
                                NativeComponent.TITLE_LABEL -> title = root.findViewById<View>(resId) as? TextView
                                NativeComponent.BODY_LABEL -> body = root.findViewById<View>(resId) as? TextView
                                NativeComponent.ADVERTISER_LABEL -> advertiser = root.findViewById<View>(resId) as? TextView
                                NativeComponent.ICON_IMAGE_VIEW -> icon = root.findViewById<View>(resId) as? ImageView
                                NativeComponent.OPTIONS_VIEW -> options = root.findViewById<View>(resId) as? ViewGroup
                                NativeComponent.MEDIA_VIEW -> media = root.findViewById<View>(resId) as? ViewGroup
                                NativeComponent.CALL_TO_ACTION_BUTTON -> callToAction = root.findViewById<View>(resId) as? Button
                                NativeComponent.STAR_RATING_VIEW -> starRating = root.findViewById<View>(resId) as? ViewGroup
                                NativeComponent.STORE_LABEL -> store = root.findViewById<View>(resId) as? TextView
                                NativeComponent.PRICE_LABEL -> price = root.findViewById<View>(resId) as? TextView
                                // AD_BADGE is assigned without a cast, so the adBadge property's
                                // declared type decides what is accepted.
                                NativeComponent.AD_BADGE -> adBadge = root.findViewById(resId)
                            }
                        }
                    }
                }
            }
        }
    }

    private companion object {
        /**
         * Each message identifies the ad by uuid; the show messages also list the view's
         * components beside the adapter's available components.
         */
        fun destroyMessage(nativeAd: NativeAd) = "Destroy {na_id: ${nativeAd.uuid}}"

        fun showSuccessMessage(
            nativeAd: NativeAd,
            nativeView: NativeView,
            showResult: Either.Success<NativeShowError, NativeAdapterView>
        ) =
            "Show success. { na_id:  ${nativeAd.uuid}, view_components: ${nativeView.components()}, adapter_components: ${showResult.value.availableComponents} }"

        fun reshowSuccessMessage(
            nativeAd: NativeAd,
            nativeView: NativeView,
            showResult: Either.Success<NativeShowError, NativeAdapterView>
        ) =
            "Re-show success. { na_id: ${nativeAd.uuid}, view_components: ${nativeView.components()}, adapter_components: ${showResult.value.availableComponents} }"

        fun showFailureMessage(nativeAd: NativeAd, nativeView: NativeView) =
            "Show failure. { na_id: ${nativeAd.uuid}, view_components: ${nativeView.components()}}"
    }
}
