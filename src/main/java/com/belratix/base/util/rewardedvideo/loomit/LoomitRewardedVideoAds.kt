/*
 * Shows rewarded videos and interstitials through the XMediatorAds SDK and reports their lifecycle
 * to the shared rewarded-video base class. Game placements are numbers that the app-constant maps
 * turn into SDK ad-space strings, and the same maps are searched in reverse when a load completes.
 * A play call checks readiness, capping and an activity, resets the per-play flags, then shows the
 * ad on the main thread. The two SDK listeners then drive the start, reward and end of each play.
 * Listeners are added only in onSdkInitialized, so that method must run before any callback can
 * arrive.
 */
package com.belratix.base.util.rewardedvideo.loomit

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.belratix.app.model.GameContext
import com.belratix.base.activity.CallCenter
import com.belratix.base.service.AppsFlyerManager
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.api.XMediatorAds

// XMediatorAds has these as @JvmStatic vals (getRewarded()/getInterstitial() to Java only).
private fun XMediatorAds.getRewarded() = rewarded
private fun XMediatorAds.getInterstitial() = interstitial

/**
 * Loomit (xMediator) rewarded-video + interstitial implementation.
 */
class LoomitRewardedVideoAds private constructor() : RewardedVideoAdsBase() {

    /**
     * Set on the first onSdkInitialized call so that later calls reload ads without adding each
     * listener a second time.
     */
    private var listenersRegistered = false
    /**
     * Kept apart from mainHandler so that removeCallbacksAndMessages(null) cancels only the
     * delayed close check, never blocks queued by runOnMain.
     */
    private val videoAbortedHandler = Handler(Looper.getMainLooper())
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Remembers which interstitial placement is on screen, because the SDK callbacks report only
     * the SDK's own placement id.
     */
    private var currentPlayingInterstitialAdsPlacement = InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_NONE

    companion object {
        private var instance: LoomitRewardedVideoAds? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): LoomitRewardedVideoAds {
            // Creates the single instance lazily; @Synchronized stops two threads from each
            // building one.
            return instance ?: LoomitRewardedVideoAds().also { instance = it }
        }
    }

    private fun gameActivity(): Activity? {
        // Prefers the activity from CallCenter and falls back to casting the base context; returns
        // null if neither is an Activity, and play calls then refuse.
        return CallCenter.getGameActivity() ?: context as? Activity
    }

    private fun runOnMain(block: () -> Unit) {
        // On the main thread the block runs before this method returns; from any other thread it
        // runs later, after the current work on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
            return
        }
        mainHandler.post(block)
    }

    override fun isRewardedConfigured(): Boolean = rewardedPlacementId() != null

    override fun isInterstitialConfigured(): Boolean = interstitialPlacementId() != null

    override fun isVideoLoadedForPlacement(placement: Int): Boolean =
        XMediatorAds.getRewarded().isReady()

    override fun requestRewardedVideoAdSDKForPlacement(placement: Int) {
        // With no ad unit configured the request is dropped without a reply.
        val id = rewardedPlacementId() ?: return
        runOnMain {
            if (XMediatorAds.getRewarded().isReady()) {
                processVideoRequestForPlacement(RewardedVideoAdsPlacement.fromValue(placement), true)
            } else {
                // Not ready yet, so a load starts; rewardedListener.onLoaded later answers every
                // request still marked pending.
                XMediatorAds.getRewarded().load(id)
            }
        }
    }

    override fun requestInterstitialAdSDKForPlacement(placement: Int) {
        val id = interstitialPlacementId() ?: return
        runOnMain {
            if (XMediatorAds.getInterstitial().isReady()) {
                processInterstitialRequestForPlacement(
                    InterstitialAdsPlacement.fromValue(placement),
                    true
                )
            } else {
                XMediatorAds.getInterstitial().load(id)
            }
        }
    }

    override fun handleInterstitialRequestsPerPlacement(): Boolean = false

    override fun placementKeyForRewardedVideoAdsPlacement(placement: Int): String? {
        // The number is looked up by its decimal text, so placement 3 reads map["3"]; a missing
        // map or entry gives null.
        val map = GameContext.instance().appConstants.ironSourceRewardedVideoAdsPlacementMap
            ?: return null
        return map[placement.toString()]
    }

    override fun placementKeyForInterstitialAdsPlacement(placement: String): String? {
        val map = GameContext.instance().appConstants.ironSourceInterstitialPlacementMap
            ?: return null
        return map[placement]
    }

    private fun rewardedPlacementForKey(placementKey: String): RewardedVideoAdsPlacement {
        val map = GameContext.instance().appConstants.ironSourceRewardedVideoAdsPlacementMap
            ?: return RewardedVideoAdsPlacement.NONE
        // Reverse lookup: the first entry whose value equals the SDK key wins, so if two
        // placements share a key only one is answered.
        val entry = map.entries.firstOrNull { it.value == placementKey } ?: return RewardedVideoAdsPlacement.NONE
        val key = entry.key ?: return RewardedVideoAdsPlacement.NONE
        // The map key is parsed back into the placement number.
        return RewardedVideoAdsPlacement.fromValue(key.toInt())
    }

    private fun interstitialPlacementForKey(placementKey: String): InterstitialAdsPlacement {
        val map = GameContext.instance().appConstants.ironSourceInterstitialPlacementMap
            ?: return InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_NONE
        val entry = map.entries.firstOrNull { it.value == placementKey } ?: return InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_NONE
        val key = entry.key ?: return InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_NONE
        return InterstitialAdsPlacement.fromValue(key.toInt())
    }

    private fun rewardedPlacementId(): String? {
        val id = GameContext.instance().appConstants.loomitAppLovinRewardedAdUnit
        // An empty ad unit counts as unset, so isRewardedConfigured is false for both null and "".
        return if (id.isNullOrEmpty()) null else id
    }

    private fun interstitialPlacementId(): String? {
        val id = GameContext.instance().appConstants.loomitAppLovinInterstitialAdUnit
        return if (id.isNullOrEmpty()) null else id
    }

    private fun handleVideoClosed() {
        // Does nothing unless a play is still outstanding.
        if (!isVideoPlayPending && !isVideoPlaying) return
        val placement = currentPlayingRewardedVideoAdsPlacement
        // Error outranks reward: if both flags are set the result is ERROR; with neither set the
        // play counts as ABORTED.
        when {
            currentRewardedVideoHadError ->
                handleVideoPlayEndForPlacement(placement, RewardVideoAdDismissReason.ERROR)
            currentRewardedVideoWasRewarded ->
                handleVideoPlayEndForPlacement(placement, RewardVideoAdDismissReason.USER_ENGAGED)
            else ->
                handleVideoPlayEndForPlacement(placement, RewardVideoAdDismissReason.ABORTED)
        }
    }

    fun onSdkInitialized() {
        runOnMain {
            if (!listenersRegistered) {
                listenersRegistered = true
                XMediatorAds.getRewarded().addListener(rewardedListener)
                XMediatorAds.getInterstitial().addListener(interstitialListener)
            }
            // Starts loading both ad units on every call, not only the first.
            rewardedPlacementId()?.let { XMediatorAds.getRewarded().load(it) }
            interstitialPlacementId()?.let { XMediatorAds.getInterstitial().load(it) }
        }
    }

    override fun playRewardedVideoAdSDKForPlacement(placement: Int): Boolean {
        // The guards run in order (ad-space key, readiness, capping, activity), and a failure
        // returns false before any play state is changed.
        val adSpace = placementKeyForRewardedVideoAdsPlacement(placement) ?: return false
        if (!XMediatorAds.getRewarded().isReady()) return false
        if (XMediatorAds.getRewarded().isAdSpaceCapped(adSpace)) return false

        val activity = gameActivity() ?: return false

        // Clears the previous play's flags so that a reward or error from the last ad cannot
        // decide how this one ends.
        currentRewardedVideoHadError = false
        currentRewardedVideoWasRewarded = false
        currentRewardedVideoWasClosed = false
        currentPlayingRewardedVideoAdsPlacement =
            RewardedVideoAdsPlacement.fromValue(placement)
        Log.e("Storm8", "Loomit playRewarded: placement $placement adSpace $adSpace")
        GameContext.instance().setRewardedVideoWatched(true)

        // Returns true once the show is requested; start, reward and end arrive later through
        // rewardedListener.
        runOnMain { XMediatorAds.getRewarded().show(activity, adSpace) }
        return true
    }

    override fun playInterstitialAdSDKForPlacement(placement: Int): Boolean {
        // Same guard order as the rewarded path; the clicked flag and placement are set only after
        // every check passes.
        val adSpace = placementKeyForInterstitialAdsPlacement(placement) ?: return false
        if (!XMediatorAds.getInterstitial().isReady()) return false
        if (XMediatorAds.getInterstitial().isAdSpaceCapped(adSpace)) return false

        val activity = gameActivity() ?: return false

        currentInterstitialWasClicked = false
        currentPlayingInterstitialAdsPlacement =
            InterstitialAdsPlacement.fromValue(placement)
        GameContext.instance().setRewardedVideoWatched(true)

        runOnMain { XMediatorAds.getInterstitial().show(activity, adSpace) }
        return true
    }

    private val rewardedListener = object : RewardedAds.Listener {
        override fun onClicked(placementId: String) = Unit

        override fun onDismissed(placementId: String) {
            // Cancels any earlier close check so that only one delayed handleVideoClosed can be
            // pending.
            videoAbortedHandler.removeCallbacksAndMessages(null)
            currentRewardedVideoWasClosed = true

            val abortDelaySeconds = GameContext.instance().appConstants.ironSourceVideoAbortDelay
            // Finishes at once when the outcome is already known or no delay is configured;
            // otherwise it waits for a reward that may arrive after the dismiss.
            if (currentRewardedVideoWasRewarded || currentRewardedVideoHadError || abortDelaySeconds <= 0) {
                handleVideoClosed()
                return
            }

            // The delay is given in seconds, so a value of 2 waits 2000 ms; if no reward comes
            // within that time the play ends as ABORTED.
            videoAbortedHandler.postDelayed({ handleVideoClosed() }, (abortDelaySeconds * 1000).toLong())
        }

        override fun onEarnedReward(placementId: String) {
            // Cancels the pending close check, which would otherwise have reported ABORTED.
            videoAbortedHandler.removeCallbacksAndMessages(null)
            if (!isVideoPlaying) return
            currentRewardedVideoWasRewarded = true
            // If the ad has already closed, this finishes the play now with USER_ENGAGED; if not,
            // onDismissed will see the reward and finish without waiting.
            if (currentRewardedVideoWasClosed) {
                handleVideoClosed()
            }
        }

        override fun onFailedToShow(placementId: String, showError: ShowError) {
            Log.e("Storm8", "Loomit rewarded show failed: ${showError.message}")
            // Clears the watched flag that was set when the play began.
            GameContext.instance().setRewardedVideoWatched(false)
            if (isVideoPlayPending || isVideoPlaying) {
                handleVideoPlayEndForPlacement(
                    currentPlayingRewardedVideoAdsPlacement,
                    RewardVideoAdDismissReason.ERROR
                )
            }
        }

        override fun onImpression(placementId: String, impressionData: ImpressionData) {
            // Revenue is reported in USD; the final false marks a rewarded impression, while the
            // interstitial listener passes true.
            AppsFlyerManager.trackAdRevenue(
                "loomit",
                impressionData.adNetwork,
                impressionData.placementId,
                impressionData.adSpace,
                "USD",
                impressionData.revenue,
                false
            )
        }

        override fun onLoaded(placementId: String, loadResult: LoadResult) {
            // Loops over a copy, so changes made to the pending map while requests are handled
            // cannot disturb the iteration.
            val requests = HashMap(isVideoRequestPendingMap)
            for ((placementKey, pending) in requests) {
                // Written as == true because the entry may be null; null and false entries are
                // skipped.
                if (pending == true) {
                    processVideoRequestForPlacement(rewardedPlacementForKey(placementKey), true)
                }
            }
        }

        override fun onShowed(placementId: String) {
            // A showed callback also cancels any leftover close check, so it cannot end the new
            // play.
            videoAbortedHandler.removeCallbacksAndMessages(null)
            if (isVideoPlayPending || isVideoPlaying) {
                handleVideoPlayStartForPlacement(currentPlayingRewardedVideoAdsPlacement)
            }
        }
    }

    private val interstitialListener = object : InterstitialAds.Listener {
        override fun onClicked(placementId: String) {
            currentInterstitialWasClicked = true
        }

        override fun onDismissed(placementId: String) {
            // A click made at any time during the show makes the dismissal count as USER_ENGAGED;
            // without one it counts as VIDEO_ENDED.
            val endCause = if (currentInterstitialWasClicked) {
                RewardVideoAdDismissReason.USER_ENGAGED
            } else {
                RewardVideoAdDismissReason.VIDEO_ENDED
            }
            handleInterstitialPlayEndForPlacement(currentPlayingInterstitialAdsPlacement, endCause)
        }

        override fun onFailedToShow(placementId: String, showError: ShowError) {
            Log.e("Storm8", "Loomit interstitial show failed: ${showError.message}")
            handleInterstitialPlayEndForPlacement(
                currentPlayingInterstitialAdsPlacement,
                RewardVideoAdDismissReason.ERROR
            )
        }

        override fun onImpression(placementId: String, impressionData: ImpressionData) {
            AppsFlyerManager.trackAdRevenue(
                "loomit",
                impressionData.adNetwork,
                impressionData.placementId,
                impressionData.adSpace,
                "USD",
                impressionData.revenue,
                true
            )
        }

        override fun onLoaded(placementId: String, loadResult: LoadResult) {
            // Uses a snapshot for the same reason as the rewarded onLoaded.
            val requests = HashMap(isInterstitialRequestPendingMap)
            for ((placementKey, pending) in requests) {
                if (pending == true) {
                    processInterstitialRequestForPlacement(
                        interstitialPlacementForKey(placementKey),
                        true
                    )
                }
            }
        }

        override fun onShowed(placementId: String) {
            // Unlike the rewarded listener, this reports a start without checking for a pending
            // play.
            handleInterstitialPlayStartForPlacement(currentPlayingInterstitialAdsPlacement)
        }
    }
}
