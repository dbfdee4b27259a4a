/*
 * Wraps an Inneractive ad spot as a banner adapter for the mediation core. load creates a spot,
 * adds a view unit controller to it, exposes an empty LinearLayout as the view, then requests an
 * ad with a request listener attached. On success the listener installs an events listener,
 * reports the load and binds the controller into that layout. The events listener maps click,
 * expand, collapse, external-app, error and impression callbacks onto showListener. spot,
 * unitController and view are shared between the adapter and its inner listeners, so load must run
 * before any callback can use them.
 */
package com.drabenex.xmediator.mediation.fyber

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fyber.utils.getLoggerTag
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveUnitController

internal class FyberBannerAdapter(
    private val fyberLoadParams: FyberLoadParams,
    private val applicationContext: Context,
) : BannerAdapter {

    private var spot: InneractiveAdSpot? = null
    private var unitController: InneractiveAdViewUnitController? = null

    override var view: View? = null

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    /**
     * Set to true; impressions reach the core through onNetworkImpression in the impression-data
     * callback near the end of the file.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * Destroys the spot before its controller and clears view, but spot and unitController keep
     * their references.
     */
    override fun destroy() {
        XMediatorLogger.debug(Category.getLoggerTag()) { "call onDestroy: spotId -> ${fyberLoadParams.spotId}" }
        spot?.destroy()
        unitController?.destroy()
        view = null
    }

    /**
     * The order matters: the controller must be on the spot before the request, and view must hold
     * the layout before the success callback casts it to ViewGroup.
     */
    override fun load() {
        XMediatorLogger.debug(Category.getLoggerTag()) { "call onLoad: spotId -> ${fyberLoadParams.spotId}" }
        createSpot()
        attachUnitController()
        view = createLayout()
        requestAd()
    }

    private fun createSpot() {
        spot = InneractiveAdSpotManager.get().createSpot()
    }

    private fun attachUnitController() {
        unitController = InneractiveAdViewUnitController()
        // The controller is added only when a spot exists.
        unitController?.let { spot?.addUnitController(it) }
    }

    private fun createLayout(): LinearLayout {
        val linearLayout = LinearLayout(applicationContext)
        // Full width with wrapping height, so the layout takes the height of the ad that is bound
        // into it.
        linearLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return linearLayout
    }

    /**
     * The request listener is set before requestAd so it is in place for the response. Returns the
     * spot, or null when there is none.
     */
    private fun requestAd(): InneractiveAdSpot? = spot
        ?.also { it.setRequestListener(FyberLoadListener()) }
        ?.also { it.requestAd(createRequest()) }

    private fun createRequest(): InneractiveAdRequest = InneractiveAdRequest(fyberLoadParams.spotId)

    inner class FyberLoadListener : InneractiveAdSpot.RequestListener {

        override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {
            spot?.let {
                // The events listener goes on the selected controller, so show callbacks can reach
                // showListener.
                it.selectedUnitController?.apply {
                    setEventsListener(FyberAdViewEventsListener())
                }
            }
            // A successful request whose spot is not ready is still reported to the core as a load
            // failure named SPOT_NOT_READY.
            if (spot?.isReady == true) {
                XMediatorLogger.debug(Category.getLoggerTag()) { "onInneractiveSuccessfulAdRequest: spot ready | requestId ->  ${adSpot.requestedSpotId} | localId ->  ${adSpot.localUniqueId}" }
                // onLoaded is called before the ad view is bound, and it carries the spot's local
                // unique id.
                loadListener?.onLoaded(AdapterLoadInfo(adSpot.localUniqueId))
                // The cast expects view to still hold the layout created in load; if view is null
                // at this point, the cast throws.
                unitController?.bindView(view as ViewGroup)
            } else {
                XMediatorLogger.debug(Category.getLoggerTag()) { "onInneractiveSuccessfulAdRequest: spot not ready" }
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "SPOT_NOT_READY"))
            }
        }

        override fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot, error: InneractiveErrorCode) {
            XMediatorLogger.debug(Category.getLoggerTag()) { "onInneractiveFailedAdRequest: requestId ->  ${adSpot.requestedSpotId} | error ->  ${error.name}/${error.metricable.name}" }
            // Only the error code's name is passed on; its metric name appears only in the log.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = error.name))
        }
    }

    inner class FyberAdViewEventsListener : InneractiveAdViewEventsListenerWithImpressionData {

        override fun onAdClicked(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.getLoggerTag()) { "onAdClicked: id ->  ${adSpot.requestedSpotId}" }
            showListener?.onClicked()
        }

        /**
         * Collapse is reported as a dismissal, while expansion and opening an external app are
         * both reported as shown.
         */
        override fun onAdCollapsed(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.getLoggerTag()) { "onAdCollapsed: id ->  ${adSpot.requestedSpotId}" }
            showListener?.onDismissed()
        }

        /**
         * The display error's message is only logged; the ShowFailed error sent to the core
         * carries no details from it.
         */
        override fun onAdEnteredErrorState(adSpot: InneractiveAdSpot?, error: InneractiveUnitController.AdDisplayError) {
            XMediatorLogger.warning(Category.getLoggerTag()) { "onAdEnteredErrorState: error ${error.message}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
        }

        override fun onAdExpanded(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.getLoggerTag()) { "onAdExpanded: id ->  ${adSpot.requestedSpotId}" }
            showListener?.onShowed()
        }

        /**
         * This overload without impression data does nothing; impressions are reported only by the
         * overload that receives ImpressionData.
         */
        override fun onAdImpression(adSpot: InneractiveAdSpot) {}

        override fun onAdResized(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.getLoggerTag()) { "onAdResized: id ->  ${adSpot.requestedSpotId}" }
        }

        override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.getLoggerTag()) { "onAdWillCloseInternalBrowser: id ->  ${adSpot.requestedSpotId}" }
        }

        override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.getLoggerTag()) { "onAdWillOpenExternalApp: id ->  ${adSpot.requestedSpotId}" }
            showListener?.onShowed()
        }

        override fun onAdImpression(adSpot: InneractiveAdSpot, data: ImpressionData) {
            XMediatorLogger.debug(Category.getLoggerTag()) { "onAdImpression: id ->  ${adSpot.requestedSpotId} | ImpressionData ->  $data" }
            showListener?.onNetworkImpression()
        }
    }
}
