/*
 * Adapts a Mintegral MBBannerView to the mediation BannerAdapter contract. load builds the view
 * from the held activity, exposes it through view, attaches adListener and starts either a
 * bid-token load or a plain load. The SDK then reports back through adListener, which turns
 * success, failure, click, show and impression callbacks into loadListener and showListener calls.
 * Callbacks that arrive while the matching listener is null are dropped. destroy releases the view
 * that load created.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.utils.getMintegralCategory
import com.mbridge.msdk.out.BannerAdWithCodeListener
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import java.lang.ref.WeakReference

/**
 * loadParams supplies the placement id, unit id and optional bid token; bannerSize is converted
 * with toMBannerSize when load initialises the view.
 */
internal class MintegralBannerAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val bannerSize: BannerSize
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Impressions are reported from the network's own onLogImpression callback, which calls
     * onNetworkImpression below.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * The banner built by the latest load. Success reads its creative id and destroy releases it;
     * it stays null until load finishes its setup.
     */
    private var bannerView: MBBannerView? = null

    private val adListener = object : BannerAdWithCodeListener {
        override fun closeFullScreen(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { closeFullScreenMessage(mBridgeIds) }
        }

        override fun onClick(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { onClickMessage(mBridgeIds) }
            showListener?.onClicked()
        }

        override fun onCloseBanner(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { onCloseBannerMessage(mBridgeIds) }
        }

        override fun onLeaveApp(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { onLeaveAppMessage(mBridgeIds) }
        }

        override fun onLoadFailedWithCode(
            mBridgeIds: MBridgeIds?,
            errorCode: Int,
            errorMessage: String?
        ) {
            XMediatorLogger.error(Category.getMintegralCategory()) {
                onLoadFailedWithCodeMessage(mBridgeIds, errorCode, errorMessage)
            }
            // Mintegral's numeric error code and message are passed into RequestFailed unchanged.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorCode,
                    message = errorMessage
                )
            )
        }

        override fun onLoadSuccessed(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.info(Category.getMintegralCategory()) {
                onLoadSuccessedMessage(this@MintegralBannerAdapter, mBridgeIds)
            }
            // The creative id comes from bannerView, which load assigns only after it has started
            // the request.
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    bannerView?.creativeIdWithUnitId
                )
            )
        }

        override fun onLogImpression(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.info(Category.getMintegralCategory()) { onLogImpressionMessage(mBridgeIds) }
            showListener?.onNetworkImpression()
        }

        override fun showFullScreen(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.getMintegralCategory()) { showFullScreenMessage(mBridgeIds) }
            // Only showFullScreen maps to onShowed; onCloseBanner, closeFullScreen and onLeaveApp
            // just log.
            showListener?.onShowed()
        }
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.getMintegralCategory()) { destroyMessage() }
        // Does nothing when load never created a view; the view property is not cleared.
        bannerView?.release()
    }

    override fun load() {
        XMediatorLogger.debug(Category.getMintegralCategory()) { onLoadMessage() }

        // The activity is held weakly. If it has been collected, no view is built and load reports
        // MISSING_ACTIVITY to loadListener.
        activityWeakReference.get()
            ?.also {
                // view is published before init and the request are made, so the host already
                // holds it when the load callbacks arrive.
                MBBannerView(it)
                    .also { view -> this.view = view }
                    .also { bannerView ->
                        bannerView.init(
                            bannerSize.toMBannerSize(),
                            loadParams.placementId,
                            loadParams.unitId
                        )
                        // The listener is attached before any load call, so callbacks from the
                        // request are not missed.
                        bannerView.setBannerAdListener(adListener)
                        // A non-null bidToken selects loadFromBid; otherwise a plain load for the
                        // configured placement and unit ids is requested.
                        loadParams.bidToken
                            ?.also {
                                XMediatorLogger.debug(Category.getMintegralCategory()) { loadFromBidMessage() }
                                bannerView.loadFromBid(it)
                            }
                            ?: run {
                                XMediatorLogger.debug(Category.getMintegralCategory()) { loadMessage() }
                                bannerView.load()
                            }
                        // Each call to load builds a new MBBannerView and overwrites both view and
                        // bannerView.
                        this.bannerView = bannerView
                    }
            }
            ?: loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = CONTEXT_MISSING_ERROR_NAME
                )
            )
    }

    private fun destroyMessage() = "destroy"

    private fun onLoadMessage() = "onLoad"

    private fun loadFromBidMessage() = "to load from bid"

    private fun loadMessage() = "to load"

    private fun closeFullScreenMessage(mBridgeIds: MBridgeIds?) = "closeFullScreen for $mBridgeIds"

    private fun onClickMessage(mBridgeIds: MBridgeIds?) = "onClick for $mBridgeIds"

    private fun onCloseBannerMessage(mBridgeIds: MBridgeIds?) = "onCloseBanner for $mBridgeIds"

    private fun onLeaveAppMessage(mBridgeIds: MBridgeIds?) = "onLeaveApp for $mBridgeIds"

    private fun onLoadFailedWithCodeMessage(
        mBridgeIds: MBridgeIds?,
        errorCode: Int,
        errorMessage: String?
    ) = "onLoadFailedWithCode for $mBridgeIds errorCode: $errorCode errorMessage: $errorMessage"

    private fun onLoadSuccessedMessage(adapter: MintegralBannerAdapter, mBridgeIds: MBridgeIds?) =
        "onLoadSuccessed creativeId ${adapter.bannerView?.creativeIdWithUnitId} requestId: ${adapter.bannerView?.requestId} for $mBridgeIds"

    private fun onLogImpressionMessage(mBridgeIds: MBridgeIds?) =
        "onLogImpression for $mBridgeIds"

    private fun showFullScreenMessage(mBridgeIds: MBridgeIds?) = "showFullScreen for $mBridgeIds"

    companion object {
        /**
         * Error name reported when the weak activity reference is empty at load time.
         */
        private const val CONTEXT_MISSING_ERROR_NAME = "MISSING_ACTIVITY"
    }
}
