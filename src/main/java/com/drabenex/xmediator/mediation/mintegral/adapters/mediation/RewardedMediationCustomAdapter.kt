/*
 * Adapts the Mintegral rewarded video handler to the FullScreenCustomAdapter contract, including
 * reward delivery. load records the reward user id from the load params, then builds a new
 * MBRewardVideoHandler, attaches the shared rewardVideoListener and starts loading. show passes
 * that stored id to the SDK when it is not blank. SDK callbacks are forwarded to the load, show
 * and reward listeners stored at the moment they fire: onVideoLoadSuccess or
 * onVideoLoadFailWithCode settle a load. On close, a reward is reported only when the view was
 * complete, and it is reported before the dismissal.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegralCategory
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoWithCodeListener

internal class RewardedMediationCustomAdapter : FullScreenCustomAdapter {

    private var rewardVideoHandler: MBRewardVideoHandler? = null
    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null
    /**
     * Set independently of the show listener; when null, completed views are logged but earn no
     * reward callback.
     */
    private var rewardListener: RewardListener? = null

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        XMediatorLogger.debug(Category.mintegralCategory) { loadLogMessage(loadParams) }
        // Overwritten on every load, including with null, so a later load without a reward id
        // clears the previous one.
        userId = loadParams.rewardId
        // Each call replaces the handler, so show and isReady use only the latest one.
        rewardVideoHandler = MBRewardVideoHandler(
            activity,
            loadParams.placementId,
            loadParams.unitId
        ).also {
            // The listener is attached before load() so any callback that load produces reaches
            // rewardVideoListener.
            it.setRewardVideoListener(rewardVideoListener)
            it.load()
        }
    }

    override fun setRewardListener(reward: RewardListener?) {
        rewardListener = reward
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.mintegralCategory) { destroyLogMessage() }
        // Detaches the listener so no more load, show or reward events are forwarded; the handler
        // itself stays referenced.
        rewardVideoHandler?.setRewardVideoListener(null)
    }

    /**
     * Returns false when load has never run.
     */
    override fun isReady(): Boolean = rewardVideoHandler?.isReady ?: false

    override fun setLoadListener(listener: LoadableListener?) {
        loadListener = listener
    }

    override fun setShowListener(listener: AdapterShowListener?) {
        showListener = listener
    }

    override fun show() {
        XMediatorLogger.debug(Category.mintegralCategory) { showLogMessage() }
        // The user id is only handed to the SDK when one was provided on load
        if (userId.isNullOrBlank()) {
            rewardVideoHandler?.show()
        } else {
            rewardVideoHandler?.show(userId)
        }
    }

    /**
     * Set only in load and read in show and the log helpers.
     */
    private var userId: String? = null

    private val rewardVideoListener = object : RewardVideoWithCodeListener() {
        override fun onAdClose(mBridgeIds: MBridgeIds, rewardInfo: RewardInfo) {
            XMediatorLogger.debug(Category.mintegralCategory) { adCloseLogMessage(mBridgeIds, rewardInfo) }
            // For a complete view the order is onEarnReward then onDismissed; an incomplete view
            // produces only onDismissed.
            if (rewardInfo.isCompleteView) {
                rewardListener?.onEarnReward()
            }
            showListener?.onDismissed()
        }

        // The SDK code passes unchanged into ShowFailed; the message and ids are only logged.
        override fun onShowFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegralCategory) { showFailLogMessage(errorCode, errorMessage, mbridgeIds) }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode))
        }

        // This, not onLoadSuccess, is what reports the ad as loaded, with the creative id read
        // from the current handler.
        override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.info(Category.mintegralCategory) { videoLoadSuccessLogMessage(mBridgeIds) }
            loadListener?.onLoaded(AdapterLoadInfo(rewardVideoHandler?.creativeIdWithUnitId))
        }

        override fun onAdShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegralCategory) { adShowLogMessage(mBridgeIds) }
            showListener?.onShowed()
        }

        override fun onVideoComplete(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegralCategory) { videoCompleteLogMessage(mBridgeIds) }
        }

        override fun onEndcardShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegralCategory) { endcardShowLogMessage(mBridgeIds) }
        }

        // The only load-failure signal; the code and message are carried into RequestFailed.
        override fun onVideoLoadFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegralCategory) { videoLoadFailLogMessage(errorCode, errorMessage, mbridgeIds) }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorCode,
                    message = errorMessage
                )
            )
        }

        // Only logged; the adapter waits for onVideoLoadSuccess before reporting a load.
        override fun onLoadSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegralCategory) { loadSuccessLogMessage(mBridgeIds) }
        }

        override fun onVideoAdClicked(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegralCategory) { videoAdClickedLogMessage(mBridgeIds) }
            showListener?.onClicked()
        }
    }

    /**
     * Includes the stored user id, which is null before any load.
     */
    private fun destroyLogMessage(): String = "RewardedMediationCustomAdapter#destroy: $userId"

    /**
     * Logs the whole load params object through its string form, not only the unit id.
     */
    private fun loadLogMessage(loadParams: MintegralLoadParams): String =
        "RewardedMediationCustomAdapter#load: $loadParams"

    private fun showLogMessage(): String = "RewardedMediationCustomAdapter#show: $userId"

    private fun adCloseLogMessage(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) =
        "onAdClose: $mBridgeIds | $rewardInfo"

    private fun showFailLogMessage(code: Int, errorMessage: String?, mbridgeIds: MBridgeIds?) =
        "onShowFail with code: $code errorMessage: $errorMessage for mbridgeIds: $mbridgeIds"

    private fun videoLoadSuccessLogMessage(mBridgeIds: MBridgeIds?) =
        "onVideoLoadSuccess creativeId ${rewardVideoHandler?.creativeIdWithUnitId} " +
                "requestId: ${rewardVideoHandler?.requestId} for $mBridgeIds"

    private fun adShowLogMessage(mBridgeIds: MBridgeIds?) = "onAdShow: $mBridgeIds"

    private fun videoCompleteLogMessage(mBridgeIds: MBridgeIds?) = "onVideoComplete: $mBridgeIds"

    private fun endcardShowLogMessage(mBridgeIds: MBridgeIds?) = "onEndcardShow: $mBridgeIds"

    private fun videoLoadFailLogMessage(code: Int, errorMessage: String?, mbridgeIds: MBridgeIds?) =
        "onVideoLoadFail with code: $code errorMessage: $errorMessage for mbridgeIds: $mbridgeIds"

    private fun loadSuccessLogMessage(mBridgeIds: MBridgeIds?) = "onLoadSuccess: $mBridgeIds"

    private fun videoAdClickedLogMessage(mBridgeIds: MBridgeIds?) = "onVideoAdClicked: $mBridgeIds"
}
