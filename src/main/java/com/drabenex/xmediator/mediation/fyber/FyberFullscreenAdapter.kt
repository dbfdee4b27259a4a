/*
 * Wraps an Inneractive fullscreen spot so it can serve as a mediator rewarded ad. onLoad builds a
 * spot and a fullscreen unit controller, attaches the reward and request listeners, and requests
 * an ad for the configured spot id. FyberLoadListener passes the outcome to loadListener. onShowed
 * attaches FyberPresentListener and shows the controller, and its callbacks feed showListener
 * while rewards feed rewardListener. spot and controller are lateinit, so onLoad must run before
 * isReady or onShowed, while onDestroy checks each one before releasing it.
 */
package com.drabenex.xmediator.mediation.fyber

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fyber.utils.loggerTag
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveUnitController

internal class FyberFullscreenAdapter(
    private val loadParams: FyberLoadParams,
) : RewardedAdapter() {

    /**
     * Created anew in each onLoad; it receives the events listener only in onShowed, whereas the
     * reward listener is set at load time.
     */
    private lateinit var controller: InneractiveFullscreenUnitController
    private lateinit var spot: InneractiveAdSpot

    override fun isReady(): Boolean {
        XMediatorLogger.debug(Category.loggerTag) { "call isReady: spotId -> ${loadParams.spotId}" }
        // Reads spot without an initialization check, so this is only valid after onLoad has run.
        return spot.isReady
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.loggerTag) { "call onDestroy: spotId -> ${loadParams.spotId}" }
        // The isInitialized guards let onDestroy run even if onLoad never did.
        if (this::spot.isInitialized) spot.destroy()
        if (this::controller.isInitialized) {
            // Detaches the reward listener before the controller is destroyed.
            controller.setRewardedListener(null)
            controller.destroy()
        }
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.loggerTag) { "call onLoad: spotId -> ${loadParams.spotId}" }
        // Each call replaces spot and controller with fresh instances.
        spot = InneractiveAdSpotManager.get().createSpot()
        controller = InneractiveFullscreenUnitController()
        controller.setRewardedListener(FyberRewardListener())
        // The controller is added to the spot before the request is sent, so the loaded ad belongs
        // to this controller.
        spot.addUnitController(controller)

        spot.setRequestListener(FyberLoadListener())

        val request = InneractiveAdRequest(loadParams.spotId)
        // Set only when mute_video was supplied; null leaves the SDK's own default.
        loadParams.muteVideo?.let { request.muteVideo = it }
        // The result arrives later through FyberLoadListener, not as a return value.
        spot.requestAd(request)
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.loggerTag) { "call onShowed: spotId -> ${loadParams.spotId}" }
        controller.setEventsListener(FyberPresentListener())
        controller.show(activity)
    }

    inner class FyberLoadListener : InneractiveAdSpot.RequestListener {
        override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.loggerTag) {
                "onInneractiveSuccessfulAdRequest: spot ready | requestId ->  ${adSpot.requestedSpotId} | localId ->  ${adSpot.localUniqueId}"
            }
            // The spot's localUniqueId is reported as the load info.
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    adSpot.localUniqueId,
                )
            )
        }

        override fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot, error: InneractiveErrorCode) {
            XMediatorLogger.info(Category.loggerTag) {
                "onInneractiveFailedAdRequest: requestId ->  ${adSpot.requestedSpotId} | error ->  ${error.name}/${error.metricable.name}"
            }
            // The error code name becomes the failure message, and null is passed as the first
            // argument.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, error.name))
        }

    }

    inner class FyberPresentListener : InneractiveFullscreenAdEventsListenerWithImpressionData {
        override fun onAdClicked(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.loggerTag) { "onAdClicked: id ->  ${adSpot.requestedSpotId}" }
            showListener?.onClicked()
        }

        override fun onAdDismissed(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.loggerTag) { "onAdDismissed: id ->  ${adSpot.requestedSpotId}" }
            showListener?.onDismissed()
        }

        override fun onAdEnteredErrorState(adSpot: InneractiveAdSpot, error: InneractiveUnitController.AdDisplayError) {
            XMediatorLogger.warning(Category.loggerTag) {
                "onAdEnteredErrorState: error ${error.message}/${error.localizedMessage}/${error.stackTrace}"
            }
            // The display error is only logged, and showListener receives a fixed code of -1.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(-1))
        }

        /**
         * This overload deliberately does nothing; onShowed and onNetworkImpression are raised
         * only by the overload that carries ImpressionData.
         */
        override fun onAdImpression(adSpot: InneractiveAdSpot) { }

        override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.loggerTag) { "onAdWillCloseInternalBrowser: id ->  ${adSpot.requestedSpotId}" }
        }

        override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.loggerTag) { "onAdWillOpenExternalApp: id ->  ${adSpot.requestedSpotId}" }
        }

        override fun onAdImpression(adSpot: InneractiveAdSpot, data: ImpressionData) {
            XMediatorLogger.debug(Category.loggerTag) {
                "onAdImpression: id ->  ${adSpot.requestedSpotId} | ImpressionData ->  $data"
            }
            // Showed is signalled on impression rather than when controller.show is called, and it
            // is followed by the network impression.
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }
    }

    inner class FyberRewardListener : InneractiveFullScreenAdRewardedListener {
        override fun onAdRewarded(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.loggerTag) {
                "onAdRewarded: requestId ->  ${adSpot.requestedSpotId} | localId ->  ${adSpot.localUniqueId}"
            }
            rewardListener?.onEarnReward()
        }
    }
}
