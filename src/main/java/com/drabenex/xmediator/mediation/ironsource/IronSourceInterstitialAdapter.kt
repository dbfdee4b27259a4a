/*
 * Adapts an IronSource demand-only interstitial to InterstitialAdapter. The SDK listener is set
 * through a static global setter, so onLoad installs IronSourceInterstitialManager, which routes
 * each callback by instance id to the Listener registered here. That Listener turns SDK events
 * into loadListener and showListener calls. A refused registration blocks a second load of the
 * same instance, and onDestroy unregisters the listener.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.getIronSourceCategory
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

internal class IronSourceInterstitialAdapter(
    private val activityRef: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams,
) : InterstitialAdapter() {
    private val listener = Listener()

    /**
     * Readiness is asked of the SDK by instance id, not tracked from onInterstitialAdReady.
     */
    override fun isReady() =
        IronSource.isISDemandOnlyInterstitialReady(loadParams.instanceId)

    override fun onLoad() {
        // Reset on every load, before the activity check, so the manager is the SDK's interstitial
        // listener whenever a load starts.
        IronSource.setISDemandOnlyInterstitialListener(IronSourceInterstitialManager)
        val activity = activityRef.get() ?: run {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = "MISSING_ACTIVITY"
                )
            )
            return
        }

        // When register returns false, no SDK load is made and the load fails with ALREADY_LOADED.
        if (IronSourceInterstitialManager.register(loadParams.instanceId, listener))
            IronSource.loadISDemandOnlyInterstitial(activity, loadParams.instanceId)
        else
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = "ALREADY_LOADED"
                )
            )
    }

    override fun onDestroy() {
        IronSourceInterstitialManager.unregister(loadParams.instanceId, this.listener)
    }

    override fun onShowed(activity: Activity) {
        IronSource.showISDemandOnlyInterstitial(loadParams.instanceId)
    }

    /**
     * Receives the callbacks that IronSourceInterstitialManager routes to it and does not inspect
     * instanceId; each event maps to a single loadListener or showListener call.
     */
    internal inner class Listener : InterstitialAdapterListener {

        override fun onInterstitialAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.info(Category.getIronSourceCategory()) { "onInterstitialAdLoadFailed: ${ironSourceError.errorMessage} - $loadParams" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    ironSourceError.errorCode,
                    null,
                    ironSourceError.errorMessage
                )
            )
        }

        override fun onInterstitialAdClicked(instanceId: String) {
            showListener?.onClicked()
        }

        override fun onInterstitialAdClosed(instanceId: String) {
            showListener?.onDismissed()
        }

        override fun onInterstitialAdOpened(instanceId: String) {
            showListener?.onShowed()
        }

        override fun onInterstitialAdReady(instanceId: String) {
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        /**
         * Only the SDK error code reaches showListener, while the message goes to the warning log.
         */
        override fun onInterstitialAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
            XMediatorLogger.warning(Category.getIronSourceCategory()) { "onInterstitialAdShowFailed: ${ironSourceError.errorMessage} - $loadParams" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(adapterCode = ironSourceError.errorCode))
        }
    }
}
