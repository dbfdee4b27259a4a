package com.weldedor.android.xmediator.core.api

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapper
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps one banner wrapper per placementId; a placement must go through create before getView,
 * isReady, load or setAdSpace can act on it.
 */
class BannerAds internal constructor(
    private val eventNotifier: BannerEventNotifier,
    private val bannerWrapperFactory: BannerWrapperFactory
) {
    /**
     * Concurrent map so lookups from different threads see a consistent set of wrappers.
     */
    private val wrappers: ConcurrentHashMap<String, BannerWrapper> = ConcurrentHashMap()

    /**
     * Adds a banner listener that gets called on banner clicks, impressions and loads.
     *
     * @param listener the listener to add
     */
    fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.bannerAds) { addListenerMessage }
        eventNotifier.addListener(listener)
    }

    /**
     * Creates a banner instance by a placement Id and a size, and starts loading it
     *
     * @param placementId the placement id of the banner
     * @param size Banner size
     */
    fun create(placementId: String, size: Banner.Size) {
        XMediatorLogger.info(Category.bannerAds) { creatingMessage(placementId, size) }
        // Only the first create for a placement builds a wrapper; later calls keep the existing
        // one and never change its size.
        if (wrappers[placementId] != null) {
            XMediatorLogger.warning(Category.bannerAds) { duplicateCreateMessage(placementId) }
            // With the resend toggle on, a duplicate create re-notifies the last load result, if
            // any, so callers still get onLoaded.
            if (XMediatorToggles.isResendLoadCallbackEnabled) {
                wrappers[placementId]?.loadResult?.let {
                    eventNotifier.onLoaded(placementId, it)
                }
            }
            return
        }

        // The wrapper starts loading before it is stored in the map.
        wrappers[placementId] = bannerWrapperFactory.create(placementId, size).also {
            it.load()
        }
    }

    /**
     * Gets the banner view to be rendered.
     *
     * @param placementId the placement to link the renderer to
     * @return The view to be rendered.
     *
     * Note: [create] should be called beforehand.
     */
    fun getView(placementId: String): View? {
        XMediatorLogger.debug(Category.bannerAds) { getViewMessage(placementId) }
        // Returns null, with a warning, when the placement was never created.
        return wrappers[placementId]?.view ?: run {
            XMediatorLogger.warning(Category.bannerAds) { cannotGetViewMessage(placementId) }
            null
        }
    }

    /**
     * Checks if a banner view is ready to be shown in any container
     *
     * Note: [create] should be called beforehand.
     *
     * @param placementId the placement to check.
     *
     * @return `true` if the view is ready to be shown, `false` otherwise.
     */
    fun isReady(placementId: String): Boolean =
        (wrappers[placementId]?.isReady ?: false).also {
            // An unknown placement counts as not ready rather than failing.
            XMediatorLogger.info(Category.bannerAds) { isReadyLogMessage(placementId, it) }
        }

    /**
     * Loads a banner by a placement Id.
     *
     * The banner is only reloaded when banner reloading is enabled; [create] should be called beforehand.
     * When resending load callbacks is enabled, the last load result is notified again to the listeners.
     *
     * See [Listener.onLoaded] or [getView] to know what happens after loading it.
     *
     * @param placementId The specific placementId
     */
    fun load(placementId: String) {
        // The re-notification happens before any reload, so listeners first see the previous
        // result, then the result of the new load.
        if (XMediatorToggles.isResendLoadCallbackEnabled) {
            wrappers[placementId]?.loadResult?.let { eventNotifier.onLoaded(placementId, it) }
        }
        // Without the reload toggle this method does nothing beyond the optional re-notification;
        // the banner keeps its current ad.
        if (XMediatorToggles.isAllowBannerReloadingEnabled) {
            XMediatorLogger.info(Category.bannerAds) { manualLoadMessage(placementId) }
            // A missing wrapper is only logged; load never creates one.
            wrappers[placementId]?.load() ?: XMediatorLogger.warning(Category.bannerAds) {
                cannotLoadMessage(placementId)
            }
        }
    }

    /**
     * Removes a previously added a banner listener.
     *
     * @param listener used to add the banner listener
     */
    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.bannerAds) { removeListenerMessage }
        eventNotifier.removeListener(listener)
    }

    /**
     * Sets the ad space of the banner for the given placement.
     *
     * @param placementId the placement to apply the ad space to.
     * @param adSpace the ad space to be set to the specific placement.
     */
    fun setAdSpace(placementId: String, adSpace: String?) {
        XMediatorLogger.debug(Category.bannerAds) { setAdSpaceMessage(placementId, adSpace) }

        // A null adSpace is passed through to the wrapper unchanged; an unknown placement is only
        // logged.
        wrappers[placementId]?.let { it.adSpace = adSpace } ?: run {
            XMediatorLogger.warning(Category.bannerAds) { setAdSpaceErrorMessage(placementId) }
        }
    }

    /**
     * Only onImpression must be implemented; clicks and loads fall back to the banner defaults.
     */
    interface Listener {
        /**
         * Called when the user clicks on the ad.
         *
         * @param placementId The placementId of the ad.
         */
        fun onClicked(placementId: String) {
            BannerListenerDefaults.clicked(this, placementId)
        }

        /**
         * Called on a banner impression.
         *
         * @param impressionData information about the impression
         */
        fun onImpression(placementId: String, impressionData: ImpressionData)

        /**
         * Called when a load is successful, containing information about the loaded ad.
         *
         * @param placementId the loaded ad's placementId.
         * @param loadResult the resulting ad data.
         */
        fun onLoaded(placementId: String, loadResult: LoadResult) {
            BannerListenerDefaults.loaded(this, placementId, loadResult)
        }
    }

    private companion object {
        const val addListenerMessage = "Called #addListener"
        const val removeListenerMessage = "Called #removeListener"

        val creatingMessage: (placementId: String, size: Banner.Size) -> String =
            { placementId, size ->
                "Creating with placementId $placementId, size: $size"
            }
        val duplicateCreateMessage: (placementId: String) -> String = { placementId ->
            "Duplicate creation of banner with placementId $placementId"
        }
        val getViewMessage: (placementId: String) -> String = { placementId ->
            "Called #getView of banner with placementId $placementId"
        }
        val isReadyLogMessage: (placementId: String, isReady: Boolean) -> String =
            { placementId, isReady ->
                "Is banner ready for placementId $placementId: $isReady"
            }
        val manualLoadMessage: (placementId: String) -> String = { placementId ->
            "Manual load with placementId $placementId"
        }
        val cannotLoadMessage: (placementId: String) -> String = { placementId ->
            "Can't load banner with placementId $placementId that was not requested"
        }
        val setAdSpaceMessage: (placementId: String, adSpace: String?) -> String =
            { placementId, adSpace ->
                "Called #setAdSpace with placementId $placementId and adSpace $adSpace"
            }
        val setAdSpaceErrorMessage: (placementId: String) -> String = { placementId ->
            "Attempted to set ad space for banner with placementId $placementId that was not requested"
        }
        val cannotGetViewMessage: (placementId: String) -> String = { placementId ->
            "Can't get view of banner with placementId $placementId that was not requested"
        }
    }
}
