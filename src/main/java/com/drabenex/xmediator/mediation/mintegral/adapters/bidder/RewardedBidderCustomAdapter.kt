/*
 * Adapts the Mintegral bid-based rewarded video handler to FullScreenCustomAdapter and adds reward
 * reporting to load and show. load saves the params' rewardId, builds the handler, attaches the
 * SDK listener this adapter owns and loads from the bid token. SDK callbacks then flow through
 * that listener to the current load, show and reward listeners. show uses the saved rewardId to
 * choose between the two showFromBid overloads, and destroy detaches the SDK listener.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.bidder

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
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoWithCodeListener

internal class RewardedBidderCustomAdapter : FullScreenCustomAdapter {

    /**
     * Null until load runs; isReady and show null-check it, so before load they return false and
     * do nothing.
     */
    private var handler: MBBidRewardVideoHandler? = null
    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null
    /**
     * Receives onEarnReward only from onAdClose, and only when the close reports a complete view.
     */
    private var rewardListener: RewardListener? = null
    /**
     * Holds the rewardId copied from the load params in load; show reads it to pick a showFromBid
     * overload.
     */
    private var bidToken: String? = null
    /**
     * One instance for the adapter's lifetime, attached to every handler load creates, so
     * callbacks reach whatever listeners are set at the time.
     */
    private val listener = object : RewardVideoWithCodeListener() {

        // The only success reported upward; onLoadSuccess below only logs. creativeId is null
        // while the handler field is unset.
        override fun onVideoLoadSuccess(mbridgeIds: MBridgeIds) {
            XMediatorLogger.info(Category.mintegralCategory) { logVideoLoadSuccess(this@RewardedBidderCustomAdapter, mbridgeIds) }
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    creativeId = handler?.creativeIdWithUnitId
                )
            )
        }

        override fun onVideoLoadFailWithCode(
            mbridgeIds: MBridgeIds?,
            errorCode: Int,
            errorMessage: String?
        ) {
            XMediatorLogger.error(Category.mintegralCategory) { logVideoLoadFail(errorCode, errorMessage, mbridgeIds) }
            // Forwards the SDK's own code and message unchanged inside RequestFailed.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = errorCode,
                    message = errorMessage
                )
            )
        }

        override fun onAdShow(mbridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegralCategory) { logAdShow(mbridgeIds) }
            showListener?.onShowed()
        }

        // The reward is reported before dismissal. A close after a full view gives onEarnReward
        // and then onDismissed; a close with isCompleteView false gives only onDismissed.
        override fun onAdClose(mbridgeIds: MBridgeIds, rewardInfo: RewardInfo) {
            XMediatorLogger.debug(Category.mintegralCategory) { logAdClose(mbridgeIds, rewardInfo) }
            if (rewardInfo.isCompleteView) {
                rewardListener?.onEarnReward()
            }
            showListener?.onDismissed()
        }

        override fun onShowFailWithCode(
            mbridgeIds: MBridgeIds?,
            errorCode: Int,
            errorMessage: String?
        ) {
            XMediatorLogger.error(Category.mintegralCategory) { logShowFail(errorCode, errorMessage, mbridgeIds) }
            // Only the error code reaches ShowFailed; the message is kept only in the log.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode))
        }

        override fun onVideoComplete(mbridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegralCategory) { logVideoComplete(mbridgeIds) }
        }

        override fun onEndcardShow(mbridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegralCategory) { logEndcardShow(mbridgeIds) }
        }

        // Video clicks are the click signal forwarded to the show listener.
        override fun onVideoAdClicked(mbridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegralCategory) { logVideoAdClicked(mbridgeIds) }
            showListener?.onClicked()
        }

        // Only logs; the mediation layer is told of success in onVideoLoadSuccess.
        override fun onLoadSuccess(mbridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegralCategory) { logLoadSuccess(mbridgeIds) }
        }

        // Uses safe calls on the outer adapter's handler, so the message prints null for
        // creativeId and requestId when no handler is set.
        private fun logVideoLoadSuccess(
            adapter: RewardedBidderCustomAdapter,
            mbridgeIds: MBridgeIds
        ) = "onVideoLoadSuccess creativeId ${adapter.handler?.creativeIdWithUnitId} " +
            "requestId: ${adapter.handler?.requestId} " +
            "for $mbridgeIds"

        private fun logVideoLoadFail(errorCode: Int, errorMessage: String?, mbridgeIds: MBridgeIds?) =
            "onVideoLoadFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds"

        private fun logAdShow(mbridgeIds: MBridgeIds) =
            "onAdShow mbridgeIds: $mbridgeIds"

        private fun logAdClose(mbridgeIds: MBridgeIds, rewardInfo: RewardInfo) =
            "onAdClose mbridgeIds: $mbridgeIds rewardInfo: $rewardInfo"

        private fun logShowFail(errorCode: Int, errorMessage: String?, mbridgeIds: MBridgeIds?) =
            "onShowFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds"

        private fun logVideoComplete(mbridgeIds: MBridgeIds?) =
            "onVideoComplete mbridgeIds: $mbridgeIds"

        private fun logEndcardShow(mbridgeIds: MBridgeIds?) =
            "onEndcardShow mbridgeIds: $mbridgeIds"

        private fun logVideoAdClicked(mbridgeIds: MBridgeIds?) =
            "onVideoAdClicked mbridgeIds: $mbridgeIds"

        private fun logLoadSuccess(mbridgeIds: MBridgeIds) =
            "onLoadSuccess mbridgeIds: $mbridgeIds"
    }

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        XMediatorLogger.debug(Category.mintegralCategory) { describeLoad(loadParams) }
        // Saved before the handler is built; a later load overwrites both the saved value and the
        // handler.
        bidToken = loadParams.rewardId
        handler = MBBidRewardVideoHandler(
            activity,
            loadParams.placementId,
            loadParams.unitId
        ).apply {
            // The listener is attached before loadFromBid so callbacks for this load reach it.
            setRewardVideoListener(listener)
            // The token is passed on as given; CustomAdapterFactory picks this adapter only for a
            // non-blank bidToken.
            loadFromBid(loadParams.bidToken)
        }
    }

    override fun setRewardListener(rewardListener: RewardListener?) {
        this.rewardListener = rewardListener
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.mintegralCategory) { describeDestroy() }
        // After this call, no load, show or reward events reach this adapter's listeners; the
        // handler field stays assigned.
        handler?.setRewardVideoListener(null)
    }

    /**
     * True only when a handler exists and it reports its bid as ready.
     */
    override fun isReady(): Boolean {
        return handler?.isBidReady == true
    }

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun show() {
        XMediatorLogger.debug(Category.mintegralCategory) { describeShow() }
        // A null or blank saved rewardId uses the no-argument showFromBid; any other value is
        // passed through to the one-argument overload. With no handler, neither call runs.
        if (bidToken.isNullOrBlank()) {
            handler?.showFromBid()
        } else {
            handler?.showFromBid(bidToken)
        }
    }

    private fun describeDestroy() =
        "RewardedBidderCustomAdapter#destroy"

    private fun describeLoad(loadParams: MintegralLoadParams) =
        "RewardedBidderCustomAdapter#load: $loadParams"

    private fun describeShow() =
        "RewardedBidderCustomAdapter#show"
}
