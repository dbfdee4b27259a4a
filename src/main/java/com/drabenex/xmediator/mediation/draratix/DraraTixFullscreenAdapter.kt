/*
 * Adapts a DraraTix placement, looked up by id, to a rewarded mediation adapter. `onLoad` fetches
 * the placement and requests an ad, reporting loaded or `NO_FILL`. `isReady` asks the placement
 * for availability, and `onShowed` shows it with a listener that forwards SDK events to the show
 * and reward listeners. Unless `avoidInUse` is set, a companion-level set lets only one instance
 * hold a given placement id at a time. Its entry is released in `onDestroy`.
 */
package com.drabenex.xmediator.mediation.draratix

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.draratix.utils.debug
import com.drabenex.xmediator.mediation.draratix.utils.info
import com.drabenex.xmediator.mediation.draratix.utils.warning
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.placement.DraraTixRewardedShowListener
import com.draratix.android.sdk.placement.Placement
import java.util.HashSet

@Suppress("unused")
internal class DraraTixFullscreenAdapter(
    private val loadParams: DraraTixLoadParams,
    private val avoidInUse: Boolean
) : RewardedAdapter() {

    private var placement: Placement? = null
    /**
     * True only when this instance added its id to `loadedPlacementIds`, so `onDestroy` frees only
     * a claim it made itself and never another instance's.
     */
    private var wasAdded: Boolean = false

    companion object {
        const val TAG = "Fullscreen"

        // Placement ids currently held by an adapter instance, shared across all instances
        private val loadedPlacementIds = HashSet<String>()
    }

    override fun onDestroy() {
        debug(TAG) { "call destroy() wasAdded -> $wasAdded" }
        // Without the `wasAdded` check, an instance rejected as `ALREADY_LOADED` would remove the
        // id still held by the instance that loaded it.
        if (wasAdded && !avoidInUse) {
            loadedPlacementIds.remove(loadParams.placementId)
        }
    }

    override fun onLoad() {
        debug(TAG) { "call load()" }
        val placementId = loadParams.placementId
        // With `avoidInUse`, the shared set is neither checked nor updated, so several instances
        // may load the same placement.
        if (avoidInUse) {
            debug(TAG) { "placementId $placementId avoid in use" }
            loadPlacement(placementId)
        } else {
            // A second instance loading the same id fails with `ALREADY_LOADED` until the first
            // one's `onDestroy` removes the id.
            if (loadedPlacementIds.contains(placementId)) {
                debug(TAG) { "placementId $placementId ALREADY_LOADED" }
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(message = "ALREADY_LOADED")
                )
            } else {
                wasAdded = true
                loadedPlacementIds.add(placementId)
                loadPlacement(placementId)
            }
        }
    }

    override fun isReady(): Boolean {
        // Returns false both before any load and when the SDK returned no placement for the id.
        val isReady = placement?.isAdAvailable() ?: false
        debug(TAG) { "call isReady() -> $isReady" }
        return isReady
    }

    override fun onShowed(activity: Activity) {
        debug(TAG) { "call onShowed()" }
        // If no placement was obtained, nothing is shown and no show-listener callback fires.
        placement?.showAd(placementListener)
    }

    private fun loadPlacement(placementId: String) {
        // The placement may be null. In that case `loadAd` is not called, no load-listener
        // callback fires, and a claimed id stays in the set until `onDestroy`.
        val placement = DraraTix.getPlacement(placementId)
        this.placement = placement
        placement?.loadAd { isSuccess ->
            debug(TAG) { "call isAdAvailable $isSuccess|$placementId" }
            if (isSuccess) {
                loadListener?.onLoaded(AdapterLoadInfo())
            } else {
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(message = "NO_FILL")
                )
            }
        }
    }

    /**
     * Forwards rewarded-placement events: started becomes shown and closed becomes dismissed.
     * Display errors become `ShowFailed` carrying the error's name, and a reward becomes
     * `onEarnReward`, without passing on the reward name or value.
     */
    private val placementListener = object : DraraTixRewardedShowListener {
        override fun onAdClosed(placement: Placement, finished: Boolean) {
            debug(TAG) { "callback onAdClosed placement -> ${placement.name}" }
            showListener?.onDismissed()
        }

        override fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors) {
            warning(TAG) { "callback onAdClosed placement -> ${placement.name} | draraTixError -> ${draraTixError.name}" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(message = draraTixError.name)
            )
        }

        override fun onAdStarted(placement: Placement) {
            debug(TAG) { "callback onAdStarted placement -> ${placement.name}" }
            showListener?.onShowed()
        }

        override fun onAdImpression(placement: Placement) {
            info(TAG) { "callback onAdImpression placement -> ${placement.name}" }
            showListener?.onNetworkImpression()
        }

        override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) {
            info(TAG) { "callback onAdRewarded -> ${placement.name}" }
            rewardListener?.onEarnReward()
        }
    }
}
