/*
 * Wraps one placement's Native ad and acts as its listener. It forwards clicks, impressions,
 * loads, shows and selected show failures to the shared NativeEventNotifier. A show request keeps
 * its container and configuration pending until an ad is ready. Transient load or show failures
 * mark the show pending and schedule a retry, which destroys the ad, creates a new one and reloads
 * it. onLoaded then replays the stored request. App or placement disabled errors stop retrying,
 * and later show calls report NotRequested.
 */
package com.weldedor.android.xmediator.core.nativeads

import android.view.ViewGroup
import com.drabenex.xmediator.core.api.Native
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.RetryPolicy
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration
import com.drabenex.xmediator.core.domain.native_.PendingShow
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class NativeWrapper(
    private val eventNotifier: NativeEventNotifier,
    private val placementId: String,
    private val retryLoad: RetryPolicy,
    ): Native.Listener {

    /**
     * Replaced by a new instance on every retry in recreateAndLoad, so only this field refers to
     * the current ad.
     */
    private var nativeAd = com.drabenex.xmediator.core.api.Native.create(placementId, true)
    /**
     * True while a requested or failed show should be attempted again once an ad loads.
     */
    private var pendingShow = false
    private var pendingConfiguration: PendingShow? = null
    private var pendingContainer: ViewGroup? = null
    /**
     * Set only by disabled-type load errors and cleared by a successful load; while it is set, a
     * show that cannot run at once reports NotRequested.
     */
    private var lastLoadError: LoadError? = null

    /**
     * Holds the last successful load; transient failures leave it unchanged, while disabled errors
     * clear it.
     */
    var loadResult: LoadResult? = null
        private set

    fun isReady(): Boolean = nativeAd.isReady

    fun load() {
        // The listener is attached on every load because recreateAndLoad hands this method a fresh
        // ad instance each time.
        nativeAd.setListener(this)
        nativeAd.load()
    }

    override fun onClicked() = eventNotifier.onClicked(placementId)

    override fun onDismissed() {
        // no-op.
    }

    override fun onFailedToLoad(
        loadError: LoadError,
        loadResult: LoadResult?
    ) {
        when(loadError) {
            LoadError.AlreadyUsed,
            LoadError.NoFill,
            is LoadError.RequestFailed -> {
                // Marks a show pending even if show was never called, but onLoaded also needs a
                // stored container and configuration, so nothing is displayed until show has run
                // once.
                pendingShow = true
                scheduleRetry()
            }

            // No retry is scheduled for these errors, so the ad stays unloaded until load is
            // called again.
            LoadError.AppDisabled,
            LoadError.PlacementDisabled -> {
                this.loadResult = null
                lastLoadError = loadError
            }
        }
    }

    private fun scheduleRetry() {
        retryLoad.schedule {
            recreateAndLoad()
        }
    }

    override fun onFailedToShow(showError: ShowError) {
        when(showError) {
            is ShowError.Capped,
            ShowError.AlreadyUsed,
            ShowError.Loading,
            ShowError.NoLongerAvailable,
            ShowError.NotRequested -> {
                pendingShow = true
                scheduleRetry()
            }

            is ShowError.ShowFailed ->
                when(showError.adapterCode) {
                    // Only a ShowFailed with this adapter code reaches listeners as a show
                    // failure; every other show error in this method is retried without notifying
                    // them.
                    100600 -> {
                        eventNotifier.onFailedToShow(placementId, showError)
                    }
                    else ->{
                        pendingShow = true
                        scheduleRetry()
                    }
                }
        }
    }

    override fun onImpression(impressionData: ImpressionData) =
        eventNotifier.onImpression(placementId, impressionData)

    override fun onLoaded(loadResult: LoadResult) {
        this.loadResult = loadResult
        lastLoadError = null
        eventNotifier.onLoaded(placementId, loadResult)

        val container = pendingContainer
        val config = pendingConfiguration
        // pendingConfiguration and pendingContainer are never cleared, so after any later failure
        // the reloaded ad is shown again in the last container given to show.
        if (pendingShow && config != null && container != null) {
            val configuration = config.configuration
            val adSpace = config.adSpace

            if (nativeAd.isReady) {
                pendingShow = false
                // Replays always pass false for the refresh flag, whereas show passes the toggle
                // value.
                nativeAd.show(container, configuration, adSpace, false)
            } else {
                if (lastLoadError != null) {
                    eventNotifier.onFailedToShow(placementId, ShowError.NotRequested)
                }
            }
        }
    }

    override fun onShowed() {
        // After a successful show the retry backoff and delay start over, so the next failure
        // retries from the first interval.
        retryLoad.backoff.reset()
        retryLoad.delay = 0L
        eventNotifier.onShowed(placementId)
    }

    fun show(
        container: ViewGroup,
        configuration: NativeRenderConfiguration,
        adSpace: String? = null
    ) {
        // The request is stored before the readiness check, so an ad that is not ready yet is
        // shown by onLoaded when it arrives.
        pendingShow = true
        pendingConfiguration = PendingShow(configuration, adSpace)
        pendingContainer = container

        val forceRefresh = XMediatorToggles.isNativeAdsForceRefreshOnPresentEnabled
        if (nativeAd.isReady) {
            pendingShow = false
            nativeAd.show(container, configuration, adSpace, forceRefresh)
        } else {
            if (lastLoadError != null) {
                eventNotifier.onFailedToShow(placementId, ShowError.NotRequested)
            }
        }
    }

    /**
     * The old ad is destroyed before its replacement is created, and load attaches this listener
     * to the new one.
     */
    private fun recreateAndLoad() {
        nativeAd.destroy()
        nativeAd = Native.create(placementId, true)
        load()
    }

}
