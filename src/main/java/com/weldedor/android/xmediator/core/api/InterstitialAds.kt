package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier

/**
 * Logging category for interstitial ads.
 */
private val Category.Companion.InterstitialAds: Category
    get() = Category("InterstitialAds")

/**
 * Use this class to handle interstitials ads requests, loads and show actions.
 *
 */
public class InterstitialAds internal constructor(
    private val eventNotifier: FullscreenEventNotifier<InterstitialAds.Listener>,
    private val interstitialAds: FullscreenAds<Interstitial>,
) {
    /**
     * Adds an interstitial events listener.
     * @param listener The listener to add
     */
    public fun addListener(listener: Listener) {
        XMediatorLogger.debug(Category.InterstitialAds) { "Called #addListener" }
        // Registration is delegated; whether duplicates are kept depends on the notifier.
        eventNotifier.addListener(listener)
    }

    /**
     * Removes an interstitial events listener.
     * @param listener The listener to remove
     */
    public fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.InterstitialAds) { "Called #removeListener" }
        eventNotifier.removeListener(listener)
    }

    /**
     * Checks if the given adSpace is capped or not.
     * @param adSpace The target ad space.
     * @return True when it is capped.
     */
    public fun isAdSpaceCapped(adSpace: String): Boolean =
        interstitialAds.isCapped(adType = AdType.INTERSTITIAL, adSpace = adSpace).also {
            // The capped result is logged and then returned unchanged.
            XMediatorLogger.info(Category.InterstitialAds) { "Is interstitial adSpace $adSpace capped?: $it" }
        }

    /**
     * Gets a value indicating whether an interstitial for the given placementId is ready to be
     * displayed.
     * @param placementId The placement for which to check.
     * @return True if an interstitial is ready, or false otherwise.
     */
    public fun isReady(placementId: String): Boolean {
        // The ready state is read once so the logged value and the returned value always agree.
        val isReady = interstitialAds.isReady(placementId)
        XMediatorLogger.info(Category.InterstitialAds) { "Is interstitial ready for placementId $placementId: $isReady" }
        return isReady
    }

    /**
     * Loads an interstitial for the desired 'placementId'.
     * Upon success, the ad may be displayed by calling [show].
     * @param placementId The placement for which to request an interstitial.
     */
    public fun load(placementId: String) {
        XMediatorLogger.info(Category.InterstitialAds) { "Load ad with placementId $placementId" }
        // When load returns false and the resend toggle is on, the last load result already held
        // for this placement is sent again to listeners, so a caller that asks to load an already
        // loaded placement still gets onLoaded. If no result is held, nothing is sent.
        if (!interstitialAds.load(placementId) && XMediatorToggles.isResendLoadCallbackEnabled) {
            interstitialAds.loadedAd(placementId)?.loadResult?.let { loadResult ->
                eventNotifier.onLoaded(placementId, loadResult)
            }
        }
    }

    /**
     * Get a value indicating if any interstitial is ready to be displayed.
     */
    public fun isReady(): Boolean =
        interstitialAds.isReady().also {
            // Checks every placement, unlike isReady(placementId).
            XMediatorLogger.info(Category.InterstitialAds) { "Is any interstitial ready: $it" }
        }

    /**
     * Shows an interstitial.
     * @param activity The current activity in which the interstitial is to be presented.
     */
    public fun show(activity: Activity) {
        XMediatorLogger.info(Category.InterstitialAds) { "Show any interstitial" }
        // A successful show sends no callback from here; only failures are turned into
        // onFailedToShow.
        when (val result = interstitialAds.show(activity = activity)) {
            is Either.Success -> {
                // ignore
            }

            is Either.Error -> {
                // Show without a placement has no placement to report, so failures are logged and
                // sent to listeners with an empty placementId.
                val error = result.error.handled(placementId = "")
                eventNotifier.onFailedToShow(placementId = "", showError = error)
            }
        }
    }

    /**
     * Shows an interstitial for the desired 'placementId'.
     * @param placementId The placement for which to display an interstitial.
     * @param activity The current activity where the interstitial is to be presented.
     */
    public fun show(
        placementId: String,
        activity: Activity,
    ) {
        XMediatorLogger.info(Category.InterstitialAds) { "Show interstitial for placementId $placementId" }
        // Failures carry the caller's placementId so listeners can match them to this placement.
        when (val result = interstitialAds.show(placementId = placementId, activity = activity)) {
            is Either.Success -> {
                // ignore
            }

            is Either.Error -> {
                val error = result.error.handled(placementId = placementId)
                eventNotifier.onFailedToShow(placementId = placementId, showError = error)
            }
        }
    }

    /**
     * Shows an interstitial.
     * @param activity The current activity in which the interstitial is to be presented.
     * @param adSpace The ad space used to show the interstitial.
     */
    public fun show(
        activity: Activity,
        adSpace: String,
    ) {
        XMediatorLogger.info(Category.InterstitialAds) { "Show any interstitial with adSpace: $adSpace" }
        when (val result = interstitialAds.show(activity = activity, adSpace = adSpace)) {
            is Either.Success -> {
                // ignore
            }

            is Either.Error -> {
                // As in show(activity), an empty placementId marks a failure that is not tied to a
                // placement, even though an ad space was given.
                val error = result.error.handled(placementId = "")
                eventNotifier.onFailedToShow(placementId = "", showError = error)
            }
        }
    }

    /**
     * Shows an interstitial for the desired 'placementId' and adSpace
     * @param placementId The placement for which to display an interstitial.
     * @param activity The current activity where the interstitial is to be presented.
     * @param adSpace The ad space used to show the interstitial.
     */
    public fun show(
        placementId: String,
        activity: Activity,
        adSpace: String,
    ) {
        XMediatorLogger.info(Category.InterstitialAds) { "Show interstitial for placementId $placementId with adSpace: $adSpace" }
        // Same flow as show(placementId, activity), with the ad space also passed to the show
        // call.
        when (
            val result = interstitialAds.show(
                placementId = placementId,
                activity = activity,
                adSpace = adSpace,
            )
        ) {
            is Either.Success -> {
                // ignore
            }

            is Either.Error -> {
                val error = result.error.handled(placementId = placementId)
                eventNotifier.onFailedToShow(placementId = placementId, showError = error)
            }
        }
    }

    private fun ShowError.handled(placementId: String) = this
        .also { showError ->
            when (showError) {
                // Log level depends on the error: Loading is only info because the ad may still
                // arrive, while NotRequested and every other error are warnings. The error itself
                // is returned unchanged.
                ShowError.NotRequested -> XMediatorLogger.warning(Category.InterstitialAds) { "Show error for placementId $placementId: $showError" }
                ShowError.Loading -> XMediatorLogger.info(Category.InterstitialAds) { "Show error for placementId $placementId: $showError" }
                else -> XMediatorLogger.warning(Category.InterstitialAds) { "Show error for placementId $placementId: $showError" }
            }
        }

    // Empty companion so that extensions can be declared on InterstitialAds.Companion.
    public companion object

    /**
     * Listener of interstitial ad events.
     */
    public interface Listener : FullscreenListener
}
