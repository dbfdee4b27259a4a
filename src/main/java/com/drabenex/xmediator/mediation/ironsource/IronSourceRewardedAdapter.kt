/*
 * Loads and shows rewarded ads through the IronSource demand-only API for one instance id. The SDK
 * reports events to the shared IronSourceRewardedManager, which forwards them by instance id to
 * the Listener this adapter registered. onLoad sets the manager as SDK listener and then claims
 * the instance id, so only one live adapter per id can load at a time. Listener turns SDK
 * callbacks into loadListener, showListener and rewardListener calls. onDestroy releases the id so
 * a later adapter can load it.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSourceCategory
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

internal class IronSourceRewardedAdapter(
    private val activityReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams
) : RewardedAdapter() {

    private inner class Listener : RewardedAdapterListener {
        override fun onRewardedVideoAdClicked(instanceId: String) {
            showListener?.onClicked()
        }

        override fun onRewardedVideoAdClosed(instanceId: String) {
            showListener?.onDismissed()
        }

        override fun onRewardedVideoAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.info(Category.ironSourceCategory) { loadFailedMessage(ironSourceError, loadParams) }
            // The IronSource code and message are both carried into RequestFailed, while a show
            // failure keeps only the code.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    ironSourceError.errorCode,
                    message = ironSourceError.errorMessage
                )
            )
        }

        override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onRewardedVideoAdOpened(instanceId: String) {
            showListener?.onShowed()
        }

        override fun onRewardedVideoAdRewarded(instanceId: String) {
            rewardListener?.onEarnReward()
        }

        override fun onRewardedVideoAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.warning(Category.ironSourceCategory) { showFailedMessage(ironSourceError, loadParams) }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(ironSourceError.errorCode))
        }
    }

    /**
     * Held strongly here because the manager keeps only a WeakReference; without this field the
     * listener could be collected and every callback for this id silently dropped.
     */
    private val listener = Listener()

    /**
     * Readiness is asked of the SDK by instance id, not tracked from the load callbacks.
     */
    override fun isReady() = IronSource.isISDemandOnlyRewardedVideoAvailable(loadParams.instanceId)

    override fun onDestroy() {
        // The manager removes the entry only if it still points to this listener, so destroying a
        // stale adapter does not evict a newer one registered for the same id.
        IronSourceRewardedManager.unregister(loadParams.instanceId, listener)
    }

    override fun onLoad() {
        // Set on every load; all rewarded adapters share the same manager object, so repeated
        // calls install the same receiver.
        IronSource.setISDemandOnlyRewardedVideoListener(IronSourceRewardedManager)

        val activity = activityReference.get()

        when {
            // Checked before registering, so a missing activity fails the load without claiming
            // the instance id.
            activity == null -> loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY")
            )
            // register returns false while another live listener holds this id, so a second load
            // for the same id fails with ALREADY_LOADED instead of taking over its callbacks.
            IronSourceRewardedManager.register(loadParams.instanceId, listener) ->
                IronSource.loadISDemandOnlyRewardedVideo(activity, loadParams.instanceId)
            else -> loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(null, "ALREADY_LOADED")
            )
        }
    }

    override fun onShowed(activity: Activity) {
        // The activity passed in is not used; the SDK shows by instance id alone.
        IronSource.showISDemandOnlyRewardedVideo(loadParams.instanceId)
    }

    companion object {
        private fun loadFailedMessage(error: IronSourceError, loadParams: IronSourceLoadParams) =
            "onRewardedVideoAdLoadFailed: ${error.errorMessage} - $loadParams"

        private fun showFailedMessage(error: IronSourceError, loadParams: IronSourceLoadParams) =
            "onRewardedVideoAdShowFailed: ${error.errorMessage} - $loadParams"
    }
}
