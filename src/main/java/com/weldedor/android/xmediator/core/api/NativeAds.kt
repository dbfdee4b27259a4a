package com.weldedor.android.xmediator.core.api

import android.view.ViewGroup
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.nativeads.NativeEventNotifier
import com.weldedor.android.xmediator.core.nativeads.NativeWrapper
import com.weldedor.android.xmediator.core.nativeads.NativeWrapperFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * Logging category for native ads.
 */
private val Category.Companion.NativeAds: Category
    get() = Category("NativeAds")

/**
 * Use this class to handle native ads requests, loads and show actions.
 *
 */
public class NativeAds internal constructor(private val eventNotifier: NativeEventNotifier, private val wrapperFactory: NativeWrapperFactory) {

    // One wrapper per placementId, kept after loading so later isReady, load and show calls reuse
    // it. The concurrent map allows lookups from several threads, but see load for the creation
    // step.
    private val wrappers = ConcurrentHashMap<String, NativeWrapper>()

    /**
     * Adds a native events listener.
     * @param listener The listener to add
     */
    public fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.NativeAds) { "Called #addListener" }
        eventNotifier.addListener(listener)
    }

    /**
     * Removes a native events listener.
     * @param listener The listener to remove
     */
    public fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.NativeAds) { "Called #removeListener" }
        eventNotifier.removeListener(listener)
    }

    /**
     * Gets a value indicating whether a native for the given placementId is ready to be displayed.
     * @param placementId The placement for which to check.
     * @return True if a native is ready, or false otherwise.
     */
    public fun isReady(placementId: String): Boolean {
        // A placement that was never loaded has no wrapper and counts as not ready.
        val isReady = wrappers[placementId]?.isReady() == true
        XMediatorLogger.info(Category.NativeAds) { "Called #isReady { placement_id: $placementId, is_ready: $isReady" }
        return isReady
    }

    /**
     * Loads a native for the desired 'placementId'.
     * Upon success, the ad may be displayed by calling [show].
     * @param placementId The placement for which to request a native ad.
     */
    public fun load(placementId: String) {
        XMediatorLogger.info(Category.NativeAds) { "Called #load { placement_id: $placementId" }
        // Only the first load for a placement creates a wrapper and starts loading it. Later calls
        // reuse the stored wrapper and do not start a new load. The check and the put are two
        // separate steps, so two threads that load the same new placement at once can each create
        // and load a wrapper, and the last put wins.
        val wrapper = wrappers[placementId] ?: run {
            val newWrapper = wrapperFactory.create(placementId = placementId)
            wrappers[placementId] = newWrapper
            newWrapper.load()
            newWrapper
        }
        // With the toggle on, any load result the wrapper already holds is sent again. On a first
        // load this also fires at once if the wrapper produced its result synchronously. If no
        // result is held yet, nothing is sent here.
        if (XMediatorToggles.isResendLoadCallbackEnabled) {
            wrapper.loadResult?.let {
                XMediatorLogger.debug(Category.NativeAds) { "Resending load for placementId $placementId" }
                eventNotifier.onLoaded(placementId, it)
            }
        }
    }

    /**
     * Shows a native for the desired 'placementId'.
     * @param placementId The placement for which to show a native ad.
     * @param container The view group in which to render the native view
     * @param configuration The native render configuration
     * @param adSpace The ad space used to show the native ad (optional param).
     */
    public fun show(
        container: ViewGroup,
        placementId: String,
        configuration: NativeRenderConfiguration,
        adSpace: String? = null,
    ) {
        XMediatorLogger.info(Category.NativeAds) { "Called #show { placement_id: $placementId" }
        // Show needs a wrapper created by load. Without one, listeners get NotRequested instead of
        // an exception, and other failures are left to the wrapper.
        val wrapper = wrappers[placementId]
        if (wrapper != null) {
            wrapper.show(container = container, configuration = configuration, adSpace = adSpace)
        } else {
            XMediatorLogger.warning(Category.NativeAds) { "Can't show with placement_id: $placementId that was not requested" }
            // The failure is sent through the notifier so listeners hear about it the same way as
            // failures from the wrapper.
            eventNotifier.onFailedToShow(placementId, ShowError.NotRequested)
        }
    }

    /**
     * Listener of native ads events.
     */
    public interface Listener {

        /**
         * Called when the native ad was loaded and ready to be displayed.
         * @param placementId The unique identifier of the native ad that was loaded.
         * @param loadResult Load result
         */
        public fun onLoaded(placementId: String, loadResult: LoadResult) {}

        /**
         * Called when the native ad failed to show.
         * @param placementId The unique identifier of the native ad that failed to show.
         * @param showError The cause of the failure.
         */
        public fun onFailedToShow(placementId: String, showError: ShowError)

        /**
         * Called when the native ad was clicked by the user.
         * @param placementId The unique identifier of the native ad clicked.
         */
        public fun onClicked(placementId: String) {}

        /**
         * Called when the native ad was displayed.
         * @param placementId The unique identifier of the native ad displayed.
         */
        public fun onShowed(placementId: String)

        /**
         * Called when the native ad registers an impression.
         * @param placementId The unique identifier of the displayed native ad.
         * @param impressionData relevant data associated with the impression
         */
        public fun onImpression(placementId: String, impressionData: ImpressionData)
    }
}
