package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.AppOpen
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.onError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier

/**
 * Public entry point for app open ads; each call logs, then delegates to the fullscreen ad store
 * and routes failures to the registered listeners.
 */
class AppOpenAds internal constructor(
    private val eventNotifier: FullscreenEventNotifier<Listener>,
    private val appOpenAds: FullscreenAds<AppOpen>
) {

    /**
     * Adds an app open [Listener].
     * @param listener the listener to add
     */
    fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.appOpenAds) { addListenerMessage }
        eventNotifier.addListener(listener)
    }

    /**
     * Checks if the app open is capped with respect to the given [adSpace]
     * @param adSpace The ad space to check
     * @return `true` if the app open is capped, `false` otherwise
     */
    fun isAdSpaceCapped(adSpace: String): Boolean {
        return appOpenAds.isCapped(AdType.APP_OPEN, adSpace).also { capped ->
            XMediatorLogger.info(Category.appOpenAds) { isCappedMessage(adSpace, capped) }
        }
    }

    /**
     * Checks if a app open instance is ready for a given placement
     * @param placementId ID previously registered when calling load
     * @return Whether the app open instance is ready or not
     *
     * @see [load]
     */
    fun isReady(placementId: String): Boolean {
        return appOpenAds.isReady(placementId).also { ready ->
            XMediatorLogger.info(Category.appOpenAds) { isReadyMessage(placementId, ready) }
        }
    }

    /**
     * Loads an app open ad for a specific [placementId]
     * @param placementId A unique placement id for your app open ad
     *
     * @see [isReady]
     */
    fun load(placementId: String) {
        XMediatorLogger.info(Category.appOpenAds) { loadMessage(placementId) }
        // A false result from load means no new request was started; with the resend toggle on,
        // listeners get the stored load result again so a repeated load still produces an onLoaded
        // callback.
        if (!appOpenAds.load(placementId) && XMediatorToggles.isResendLoadCallbackEnabled) {
            // Nothing is re-sent when no ad is stored for the placement or it has no load result
            // yet.
            appOpenAds.loadedAd(placementId)
                ?.loadResult
                ?.let { eventNotifier.onLoaded(placementId, it) }
        }
    }

    /**
     * Removes a previously added app open [Listener].
     * @param listener the listener used when adding it
     */
    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.appOpenAds) { removeListenerMessage }
        eventNotifier.removeListener(listener)
    }

    /**
     * Shows a loaded app open for a specific placementId
     * @param placementId The specific placementId
     * @param activity The activity to make current
     */
    fun show(placementId: String, activity: Activity) {
        XMediatorLogger.info(Category.appOpenAds) { showForPlacementMessage(placementId) }
        // Show failures never throw to the caller; they are logged by severity and delivered
        // through onFailedToShow instead.
        appOpenAds.show(placementId, activity).onError { showError ->
            reportShowError(placementId, showError)
            eventNotifier.onFailedToShow(placementId, showError)
        }
    }

    /**
     * Checks if any app open instance is ready
     * @return Whether any app open instance is ready or not
     */
    fun isReady(): Boolean {
        return appOpenAds.isReady().also { ready ->
            XMediatorLogger.info(Category.appOpenAds) { isAnyReadyMessage(ready) }
        }
    }

    /**
     * Shows a loaded app open for a specific placementId, associated to a specific [adSpace].
     *
     * @param placementId The specific placementId
     * @param activity  The activity to make current
     * @param adSpace The specified ad space
     */
    fun show(placementId: String, activity: Activity, adSpace: String) {
        XMediatorLogger.info(Category.appOpenAds) { showWithAdSpaceLogMessage(placementId, adSpace) }
        appOpenAds.show(placementId, activity, adSpace).onError { showError ->
            reportShowError(placementId, showError)
            eventNotifier.onFailedToShow(placementId, showError)
        }
    }

    /**
     * Shows any loaded app open instance
     * @param activity The activity to make current
     */
    fun show(activity: Activity) {
        XMediatorLogger.info(Category.appOpenAds) { showAnyMessage }
        // Showing any ad has no placement of its own, so errors are logged and reported with an
        // empty placementId.
        appOpenAds.show(activity).onError { showError ->
            reportShowError("", showError)
            eventNotifier.onFailedToShow("", showError)
        }
    }

    /**
     * Shows any loaded app open associated to a specific [adSpace].
     *
     * @param activity The activity to make current
     * @param adSpace The specified ad space
     */
    fun show(activity: Activity, adSpace: String) {
        XMediatorLogger.info(Category.appOpenAds) { showWithAdSpaceMessage(adSpace) }
        // As with show(activity), the failure carries an empty placementId because no placement
        // was chosen by the caller.
        appOpenAds.show(activity, adSpace).onError { showError ->
            reportShowError("", showError)
            eventNotifier.onFailedToShow("", showError)
        }
    }

    /**
     * Routes clicks, impressions and loads through the app-open-specific defaults instead of the
     * generic fullscreen ones.
     */
    interface Listener: FullscreenListener {
        override fun onClicked(placementId: String) {
            FullscreenListenerDefaults.appOpenClicked(this, placementId)
        }

        override fun onImpression(placementId: String, impressionData: ImpressionData) {
            FullscreenListenerDefaults.appOpenImpression(this, placementId, impressionData)
        }

        override fun onLoaded(placementId: String, loadResult: LoadResult) {
            FullscreenListenerDefaults.appOpenLoaded(this, placementId, loadResult)
        }
    }

    private companion object {
        const val addListenerMessage = "Called #addListener"
        const val removeListenerMessage = "Called #removeListener"
        const val showAnyMessage = "Show any app open"
        val isAnyReadyMessage: (isReady: Boolean) -> String = { isReady ->
            "Is any app open ready: $isReady"
        }
        /**
         * The three show-error formatters produce the same text; reportShowError picks among them
         * by error kind, so only the log level differs.
         */
        val loadingErrorMessage: (placementId: String, showError: ShowError) -> String = { placementId, showError ->
            "Show error for placementId $placementId: $showError"
        }
        val notRequestedErrorMessage: (placementId: String, showError: ShowError) -> String = { placementId, showError ->
            "Show error for placementId $placementId: $showError"
        }
        val showErrorMessage: (placementId: String, showError: ShowError) -> String = { placementId, showError ->
            "Show error for placementId $placementId: $showError"
        }

        val showForPlacementMessage: (placementId: String) -> String = { placementId ->
            "Show app open for placementId $placementId"
        }

        val showWithAdSpaceMessage: (adSpace: String) -> String = { adSpace ->
            "Show any app open with adSpace: $adSpace"
        }
        val showWithAdSpaceLogMessage: (placementId: String, adSpace: String) -> String = { placementId, adSpace ->
            "Show app open for placementId $placementId with adSpace: $adSpace"
        }
        val isReadyMessage: (placementId: String, isReady: Boolean) -> String = { placementId, isReady ->
            "Is app open ready for placementId $placementId: $isReady"
        }
        val isCappedMessage: (adSpace: String, isCapped: Boolean) -> String = { adSpace, isCapped ->
            "Is app open adSpace $adSpace capped?: $isCapped"
        }
        val loadMessage: (placementId: String) -> String = { placementId ->
            "Load ad with placementId $placementId"
        }

        /**
         * NotRequested and other errors log as warnings, while Loading logs only as info because
         * the ad is still on its way.
         */
        private fun reportShowError(placementId: String, showError: ShowError) {
            when (showError) {
                ShowError.NotRequested ->
                    XMediatorLogger.warning(Category.appOpenAds) {
                        notRequestedErrorMessage(placementId, showError)
                    }

                ShowError.Loading ->
                    XMediatorLogger.info(Category.appOpenAds) {
                        loadingErrorMessage(placementId, showError)
                    }

                else -> XMediatorLogger.warning(Category.appOpenAds) {
                    showErrorMessage(placementId, showError)
                }
            }
        }
    }
}
