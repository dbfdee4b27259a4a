package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier

/**
 * Class that enables to show and listen Rewarded Ads.
 */
class RewardedAds internal constructor(
    private val eventNotifier: FullscreenEventNotifier<Listener>,
    private val fullscreenAds: FullscreenAds<Rewarded>
) {

    /**
     * Interface to get information about different events of Rewarded ad
     */
    interface Listener : FullscreenListener {

        /**
         * Called when the reward of a rewarded ad has been earned.
         */
        fun onEarnedReward(placementId: String)

    }

    /**
     * Public function to add listeners for events of a Rewarded
     */
    fun addListener(listener: Listener) {
        // The message is passed as a lambda, so the string is only built when the logger uses it.
        XMediatorLogger.debug(Category.rewardedAds) { addListenerMessage() }
        eventNotifier.addListener(listener)
    }

    /**
     * Public function that can be used to know if any Rewarded is ready to be shown.
     *
     * @return true if any rewarded is ready to be shown. false if not.
     */
    fun isReady(): Boolean = fullscreenAds.isReady().also {
        XMediatorLogger.info(Category.rewardedAds) { isAnyReadyMessage(it) }
    }

    /**
     * Public function that can be used to know if a specific Rewarded ad is ready to be shown.
     *
     * @param placementId: id used to configure the placement.
     *
     * @return true if that placementId has a rewarded loaded and ready to be shown. false if not.
     */
    fun isReady(placementId: String): Boolean = fullscreenAds.isReady(placementId).also {
        XMediatorLogger.info(Category.rewardedAds) { isReadyMessage(placementId, it) }
    }

    /**
     * Public function used to know if a specific ad space is capped for rewarded ads.
     *
     * @param adSpace: id used to configure the ad space.
     *
     * @return true if that adSpace is capped. false if not.
     */
    fun isAdSpaceCapped(adSpace: String): Boolean =
        fullscreenAds.isCapped(adType = AdType.REWARDED, adSpace = adSpace).also {
            XMediatorLogger.info(Category.rewardedAds) { isCappedMessage(adSpace, it) }
        }

    /**
     * Public function to load a specific placementId.
     *
     * If no new load is started and resending the load callback is enabled, the result of the
     * already loaded ad for the same placementId is notified again.
     *
     * @param placementId: id used to configure the placement.
     */
    fun load(placementId: String) {
        XMediatorLogger.info(Category.rewardedAds) { loadMessage(placementId) }
        // Resends only when no new load was started and the toggle is on, so a caller that loads
        // an already loaded placement still gets a load callback. If a new load starts, the result
        // comes through the normal load flow instead.
        if (fullscreenAds.load(placementId).not() && XMediatorToggles.isResendLoadCallbackEnabled) {
            // Nothing is resent when the placement has no loaded ad or that ad has no load result,
            // so the call can finish with no callback at all.
            fullscreenAds.loadedAd(placementId)?.loadResult?.let {
                eventNotifier.onLoaded(placementId, it)
            }
        }
    }

    /**
     * Public function to remove the listeners set with #addListener.
     */
    fun removeListener(listener: Listener) {
        XMediatorLogger.debug(Category.rewardedAds) { removeListenerMessage() }
        eventNotifier.removeListener(listener)
    }

    /**
     * Public function to show any [Rewarded] ready for its shown.
     */
    fun show(activity: Activity) {
        XMediatorLogger.info(Category.rewardedAds) { showAnyRewardedMessage() }
        when (val result = fullscreenAds.show(activity)) {
            is Either.Error -> {
                // The show-any overload has no placement to report, so the failure is logged and
                // notified with an empty placementId; listeners must not treat it as a real id.
                logShowError(placementId = "", error = result.error)
                eventNotifier.onFailedToShow(placementId = "", showError = result.error)
                // The Either built by error and success is discarded, because show returns Unit;
                // the outcome reaches callers only through the failure notification.
                error(result.error)
            }
            is Either.Success -> success(result.value)
        }
    }

    /**
     * Public function to show a specific placementId.
     *
     * @param placementId: id used to configure the placement.
     */
    fun show(placementId: String, activity: Activity) {
        XMediatorLogger.info(Category.rewardedAds) { showRewardedMessage(placementId) }
        when (val result = fullscreenAds.show(placementId, activity)) {
            is Either.Error -> {
                logShowError(placementId, result.error)
                eventNotifier.onFailedToShow(placementId, result.error)
                error(result.error)
            }
            is Either.Success -> success(result.value)
        }
    }

    /**
     * Public function to show any [Rewarded] ready for its display on an adSpace.
     *
     * @param adSpace: id used to set the ad space.
     */
    fun show(activity: Activity, adSpace: String) {
        XMediatorLogger.info(Category.rewardedAds) { showAnyMessage(adSpace) }
        when (val result = fullscreenAds.show(activity, adSpace)) {
            is Either.Error -> {
                // Same as the show-any path without an ad space: the failure carries an empty
                // placementId because no single placement was chosen.
                logShowError(placementId = "", error = result.error)
                eventNotifier.onFailedToShow(placementId = "", showError = result.error)
                error(result.error)
            }
            is Either.Success -> success(result.value)
        }
    }

    /**
     * Public function to show a specific placementId on an adSpace.
     *
     * @param placementId: id used to configure the placement.
     * @param adSpace: id used to set the ad space.
     */
    fun show(placementId: String, activity: Activity, adSpace: String) {
        XMediatorLogger.info(Category.rewardedAds) { showWithAdSpaceMessage(placementId, adSpace) }
        // An ad space passed here goes with the show request; the failure path below still reports
        // only the placementId.
        when (val result = fullscreenAds.show(placementId, activity, adSpace)) {
            is Either.Error -> {
                logShowError(placementId, result.error)
                eventNotifier.onFailedToShow(placementId, result.error)
                error(result.error)
            }
            is Either.Success -> success(result.value)
        }
    }

    /**
     * All message builders are private, so the class's public surface is limited to the listener,
     * readiness, load and show calls.
     */
    internal companion object {

        private fun loadMessage(placementId: String) = "Load ad with placementId $placementId"

        private fun showRewardedMessage(placementId: String) =
            "Show rewarded for placementId $placementId"

        private fun showWithAdSpaceMessage(placementId: String, adSpace: String) =
            "Show rewarded for placementId $placementId with adSpace: $adSpace"

        /**
         * The three show error builders give the same text; only the log level picked in
         * logShowError differs.
         */
        private fun showErrorMessage(placementId: String, error: ShowError) =
            "Show error for placementId $placementId: $error"

        private fun loadingShowErrorMessage(placementId: String, error: ShowError) =
            "Show error for placementId $placementId: $error"

        private fun notRequestedShowErrorMessage(placementId: String, error: ShowError) =
            "Show error for placementId $placementId: $error"

        private fun showAnyRewardedMessage() = "Show any rewarded"

        private fun showAnyMessage(adSpace: String) = "Show any rewarded with adSpace: $adSpace"

        private fun addListenerMessage() = "Called #addListener"

        private fun removeListenerMessage() = "Called #removeListener"

        private fun isAnyReadyMessage(isReady: Boolean) = "Is any rewarded ready: $isReady"

        private fun isReadyMessage(placementId: String, isReady: Boolean) =
            "Is rewarded ready for placementId $placementId: $isReady"

        private fun isCappedMessage(adSpace: String, isCapped: Boolean) =
            "Is rewarded adSpace $adSpace capped?: $isCapped"

        private fun logShowError(placementId: String, error: ShowError) {
            // Loading is logged at info level, not warning, because showing while the ad is still
            // loading is an expected state. NotRequested and every other error are logged as
            // warnings.
            when (error) {
                ShowError.NotRequested -> XMediatorLogger.warning(Category.rewardedAds) {
                    notRequestedShowErrorMessage(placementId, error)
                }
                ShowError.Loading -> XMediatorLogger.info(Category.rewardedAds) {
                    loadingShowErrorMessage(placementId, error)
                }
                else -> XMediatorLogger.warning(Category.rewardedAds) {
                    showErrorMessage(placementId, error)
                }
            }
        }
    }

}
