/*
 * Wraps the Mintegral bid-based interstitial handler behind the FullScreenCustomAdapter contract.
 * load builds the handler, attaches the one SDK listener this adapter owns and starts a load from
 * the bid token. The SDK then drives that listener, which turns load, show, click and close
 * callbacks into calls on whichever LoadableListener and AdapterShowListener were set last.
 * isReady and show read the handler, so they only act after load, and destroy detaches the SDK
 * listener.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.bidder

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegralCategory
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialWithCodeListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class InterstitialBidderCustomAdapter : FullScreenCustomAdapter {

    /**
     * Null until load runs; isReady and show both null-check it, so before load they return false
     * and do nothing.
     */
    private var handler: MBBidNewInterstitialHandler? = null
    /**
     * Set through setLoadListener and read on every load callback; if it is null, the event is
     * logged and then dropped.
     */
    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null
    /**
     * One instance for the adapter's lifetime, attached to every handler that load creates, so
     * callbacks always reach the current listener fields.
     */
    private val listener = object : NewInterstitialWithCodeListener() {

        // Only this callback reports success upward; creativeId is read from the handler field and
        // is null while that field is unset.
        override fun onResourceLoadSuccess(mbridgeIds: MBridgeIds) {
            XMediatorLogger.info(Category.mintegralCategory) { logResourceLoadSuccess(this@InterstitialBidderCustomAdapter, mbridgeIds) }
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    creativeId = handler?.creativeIdWithUnitId
                )
            )
        }

        // Only logs; the mediation layer learns the ad is loaded later, in onResourceLoadSuccess.
        override fun onLoadCampaignSuccess(mbridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegralCategory) { logLoadCampaignSuccess(mbridgeIds) }
        }

        override fun onResourceLoadFailWithCode(
            mbridgeIds: MBridgeIds?,
            errorCode: Int,
            errorMessage: String?
        ) {
            XMediatorLogger.error(Category.mintegralCategory) { logVideoLoadFail(errorCode, errorMessage, mbridgeIds) }
            // Both the SDK's numeric code and its message are passed upward in RequestFailed, so
            // the caller sees the SDK's own values.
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

        // Reports dismissal on every close; the RewardInfo is only logged and no reward is
        // reported.
        override fun onAdClose(mbridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
            XMediatorLogger.debug(Category.mintegralCategory) { logAdClose(mbridgeIds, rewardInfo) }
            showListener?.onDismissed()
        }

        override fun onShowFailWithCode(
            mbridgeIds: MBridgeIds?,
            errorCode: Int,
            errorMessage: String?
        ) {
            XMediatorLogger.error(Category.mintegralCategory) { logShowFail(errorCode, errorMessage, mbridgeIds) }
            // Only the error code reaches ShowFailed; the message survives only in the log line
            // above.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode))
        }

        override fun onVideoComplete(mbridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegralCategory) { logVideoComplete(mbridgeIds) }
        }

        override fun onEndcardShow(mbridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegralCategory) { logEndcardShow(mbridgeIds) }
        }

        override fun onAdClicked(mbridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegralCategory) { logAdClicked(mbridgeIds) }
            showListener?.onClicked()
        }

        // Only logs; nothing is forwarded to the show listener.
        override fun onAdCloseWithNIReward(mbridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
            XMediatorLogger.debug(Category.mintegralCategory) { logAdCloseWithNIReward(mbridgeIds) }
        }

        private fun logLoadCampaignSuccess(mbridgeIds: MBridgeIds) =
            "onLoadCampaignSuccess $mbridgeIds"

        private fun logVideoLoadFail(errorCode: Int, errorMessage: String?, mbridgeIds: MBridgeIds?) =
            "onVideoLoadFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds"

        private fun logShowFail(errorCode: Int, errorMessage: String?, mbridgeIds: MBridgeIds?) =
            "onShowFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds"

        private fun logAdClose(mbridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) =
            "onAdClose $mbridgeIds | rewardInfo: $rewardInfo"

        private fun logAdCloseWithNIReward(mbridgeIds: MBridgeIds?) =
            "onAdCloseWithNIReward $mbridgeIds"

        private fun logAdShow(mbridgeIds: MBridgeIds) =
            "onAdShow $mbridgeIds"

        // Reads the outer adapter's handler with safe calls, so creativeId and requestId print as
        // null when no handler is set.
        private fun logResourceLoadSuccess(
            adapter: InterstitialBidderCustomAdapter,
            mbridgeIds: MBridgeIds
        ) =
            "onResourceLoadSuccess creativeId ${adapter.handler?.creativeIdWithUnitId} " +
                "requestId: ${adapter.handler?.requestId} " +
                "for $mbridgeIds"

        private fun logVideoComplete(mbridgeIds: MBridgeIds?) =
            "onVideoComplete $mbridgeIds"

        private fun logEndcardShow(mbridgeIds: MBridgeIds?) =
            "onEndcardShow $mbridgeIds"

        private fun logAdClicked(mbridgeIds: MBridgeIds) =
            "onAdClicked $mbridgeIds"
    }

    /**
     * Each call builds a new handler and replaces the previous one. The listener is attached
     * before loadFromBid so that callbacks for this load reach it.
     */
    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        XMediatorLogger.debug(Category.mintegralCategory) { describeLoad(loadParams) }
        handler = MBBidNewInterstitialHandler(
            activity,
            loadParams.placementId,
            loadParams.unitId
        ).apply {
            setInterstitialVideoListener(
                listener
            )
            // The token is passed on as given; CustomAdapterFactory picks this adapter only when
            // bidToken is non-blank.
            loadFromBid(loadParams.bidToken)
        }
    }

    /**
     * Detaches the SDK listener so later SDK callbacks no longer reach the load and show
     * listeners; the handler field stays assigned.
     */
    override fun destroy() {
        handler?.setInterstitialVideoListener(null)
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

    /**
     * With no handler, this only logs, so no show callback follows.
     */
    override fun show() {
        XMediatorLogger.debug(Category.mintegralCategory) { describeShow() }
        handler?.showFromBid()
    }

    private fun describeLoad(loadParams: MintegralLoadParams) =
        "InterstitialBidderCustomAdapter#load unitId: ${loadParams.unitId}"

    private fun describeShow() =
        "InterstitialBidderCustomAdapter#show (fromBid)"
}
