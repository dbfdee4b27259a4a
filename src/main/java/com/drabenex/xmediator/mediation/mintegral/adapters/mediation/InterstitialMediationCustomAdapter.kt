/*
 * Adapts the Mintegral new-interstitial handler to the FullScreenCustomAdapter contract. load
 * builds a new MBNewInterstitialHandler from the placement and unit ids, attaches the shared
 * interstitialListener and starts loading. SDK callbacks on that object are then turned into calls
 * on whichever load and show listeners are stored at the moment they fire; a null listener means
 * the event is only logged. The outcome of a load is reported only through onResourceLoadSuccess
 * or onResourceLoadFailWithCode, and display is reported through onAdShow, onAdClicked, onAdClose
 * and onShowFailWithCode. show and isReady act on the handler from the most recent load, and do
 * nothing or return false before any load.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.mediation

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
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialWithCodeListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class InterstitialMediationCustomAdapter : FullScreenCustomAdapter {

    /**
     * Overwritten on every load call, so show, isReady and the log helpers always use the latest
     * handler; null until the first load.
     */
    private var interstitialHandler: MBNewInterstitialHandler? = null
    /**
     * Read by the SDK callbacks at the moment they fire, so replacing it between load and the
     * callback redirects the result.
     */
    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        XMediatorLogger.debug(Category.mintegralCategory) { loadLogMessage(loadParams) }
        // Each call creates a fresh handler rather than reloading an existing one.
        interstitialHandler = MBNewInterstitialHandler(
            activity,
            loadParams.placementId,
            loadParams.unitId
        ).also {
            // The listener is attached before load() so any callback that load produces reaches
            // interstitialListener.
            it.setInterstitialVideoListener(interstitialListener)
            it.load()
        }
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.mintegralCategory) { destroyLogMessage() }
        // Detaching the listener stops later SDK callbacks from reaching the load and show
        // listeners; the handler field is kept, so isReady still queries it.
        interstitialHandler?.setInterstitialVideoListener(null)
    }

    /**
     * The elvis operator yields false when load has never run.
     */
    override fun isReady(): Boolean = interstitialHandler?.isReady ?: false

    override fun setLoadListener(listener: LoadableListener?) {
        loadListener = listener
    }

    override fun setShowListener(listener: AdapterShowListener?) {
        showListener = listener
    }

    override fun show() {
        XMediatorLogger.debug(Category.mintegralCategory) { showLogMessage() }
        interstitialHandler?.show()
    }

    /**
     * A single instance is created with the adapter and is reused by every handler that load
     * builds.
     */
    private val interstitialListener = object : NewInterstitialWithCodeListener() {

        override fun onAdShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegralCategory) { adShowLogMessage(mBridgeIds) }
            showListener?.onShowed()
        }

        // Only logged; no adapter listener hears about video completion.
        override fun onVideoComplete(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegralCategory) { videoCompleteLogMessage(mBridgeIds) }
        }

        // Only logged; this interstitial path grants no reward.
        override fun onAdCloseWithNIReward(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo) {
            XMediatorLogger.debug(Category.mintegralCategory) { adCloseWithNIRewardLogMessage(mBridgeIds, rewardInfo) }
        }

        override fun onEndcardShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegralCategory) { endcardShowLogMessage(mBridgeIds) }
        }

        // The SDK's integer code goes unchanged into ShowFailed; the message and ids only reach
        // the log.
        override fun onShowFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegralCategory) { showFailLogMessage(errorCode, errorMessage, mbridgeIds) }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode))
        }

        // Campaign success is not treated as loaded; the adapter waits for onResourceLoadSuccess.
        override fun onLoadCampaignSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegralCategory) { loadCampaignSuccessLogMessage(mBridgeIds) }
        }

        // Closing maps to onDismissed; rewardInfo is only logged.
        override fun onAdClose(mBridgeIds: MBridgeIds, rewardInfo: RewardInfo) {
            XMediatorLogger.debug(Category.mintegralCategory) { adCloseLogMessage(mBridgeIds, rewardInfo) }
            showListener?.onDismissed()
        }

        // This is the only load-failure signal; the SDK code and message are both carried into
        // RequestFailed.
        override fun onResourceLoadFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegralCategory) { videoLoadFailLogMessage(errorCode, errorMessage, mbridgeIds) }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorCode,
                    message = errorMessage
                )
            )
        }

        override fun onAdClicked(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegralCategory) { adClickedLogMessage(mBridgeIds) }
            showListener?.onClicked()
        }

        // The creative id is read from the current handler when the callback fires and is null if
        // the handler field is null.
        override fun onResourceLoadSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.info(Category.mintegralCategory) { resourceLoadSuccessLogMessage(mBridgeIds) }
            loadListener?.onLoaded(AdapterLoadInfo(interstitialHandler?.creativeIdWithUnitId))
        }
    }

    private fun destroyLogMessage(): String = "InterstitialMediationCustomAdapter#destroy"

    private fun loadLogMessage(loadParams: MintegralLoadParams): String =
        "InterstitialMediationCustomAdapter#load " +
                "unitId: ${loadParams.unitId}"

    private fun showLogMessage(): String = "InterstitialMediationCustomAdapter#show"

    private fun adShowLogMessage(mBridgeIds: MBridgeIds?) = "onAdShow mBridgeIds: $mBridgeIds"

    private fun videoCompleteLogMessage(mBridgeIds: MBridgeIds?) = "onVideoComplete mBridgeIds: $mBridgeIds"

    private fun adCloseWithNIRewardLogMessage(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) =
        "onAdCloseWithNIReward mBridgeIds: $mBridgeIds | rewardInfo: $rewardInfo"

    private fun endcardShowLogMessage(mBridgeIds: MBridgeIds?) = "onEndcardShow mBridgeIds: $mBridgeIds"

    private fun showFailLogMessage(code: Int, errorMessage: String?, mbridgeIds: MBridgeIds?) =
        "onShowFail with code: $code errorMessage: $errorMessage for mbridgeIds: $mbridgeIds"

    private fun loadCampaignSuccessLogMessage(mBridgeIds: MBridgeIds?) =
        "onLoadCampaignSuccess mBridgeIds: $mBridgeIds"

    private fun adCloseLogMessage(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) =
        "onAdClose mBridgeIds: $mBridgeIds | rewardInfo: $rewardInfo"

    private fun videoLoadFailLogMessage(
        errorCode: Int,
        errorMessage: String?,
        mbridgeIds: MBridgeIds?
    ) = "onVideoLoadFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds"

    private fun adClickedLogMessage(mBridgeIds: MBridgeIds?) = "onAdClicked mBridgeIds: $mBridgeIds"

    /**
     * Reads creative and request ids from the handler at log time, not from the callback
     * arguments.
     */
    private fun resourceLoadSuccessLogMessage(mBridgeIds: MBridgeIds?) =
        "onResourceLoadSuccess creativeId ${interstitialHandler?.creativeIdWithUnitId} " +
                "requestId: ${interstitialHandler?.requestId} for $mBridgeIds"
}
