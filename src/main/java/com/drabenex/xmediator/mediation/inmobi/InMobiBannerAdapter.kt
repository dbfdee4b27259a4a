/*
 * Wraps an InMobi banner as a mediator BannerAdapter. load builds a fresh InMobiBanner at
 * bannerSize, attaches the one listener object and exposes the banner as view. It then requests
 * the ad either from a bid response or as a plain request. The listener turns load success and
 * failure into loadListener calls, and display, click and impression into showListener calls;
 * every other callback is only logged. Both listeners are read when a callback fires, so events
 * arriving while one is null are dropped.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.getCategory
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

internal class InMobiBannerAdapter(
    applicationContext: Context,
    inMobiLoadParams: InMobiLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    private val context = applicationContext

    override var showListener: AdapterShowListener? = null

    override var loadListener: LoadableListener? = null

    private val loadParams = inMobiLoadParams

    override var view: View? = null

    /**
     * Set true; impressions reach the mediator through onNetworkImpression in onAdImpression.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * Null until load runs, and replaced by each load call.
     */
    private var banner: InMobiBanner? = null

    /**
     * One listener object serves every load, and each callback reads loadListener and showListener
     * as they stand when it fires.
     */
    private val bannerListener = object : BannerAdEventListener() {

        override fun onAdLoadSucceeded(inMobiBanner: InMobiBanner, adMetaInfo: AdMetaInfo) {
            XMediatorLogger.debug(Category.getCategory()) { loadedLog() }

            // The creative ID from AdMetaInfo is the only metadata passed on.
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    creativeId = adMetaInfo.creativeID
                )
            )
        }

        override fun onAdLoadFailed(
            inMobiBanner: InMobiBanner,
            inMobiAdRequestStatus: InMobiAdRequestStatus
        ) {
            XMediatorLogger.warning(Category.getCategory()) { failedToLoadLog(inMobiAdRequestStatus) }

            // errorName carries the InMobi status code in string form, and message carries
            // InMobi's text.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = inMobiAdRequestStatus.statusCode.toString(),
                    message = inMobiAdRequestStatus.message
                )
            )
        }

        // Display maps to onShowed, and the impression is reported separately in onAdImpression.
        override fun onAdDisplayed(inMobiBanner: InMobiBanner) {
            showListener?.onShowed()
        }

        override fun onAdDismissed(inMobiBanner: InMobiBanner) {
            XMediatorLogger.debug(Category.getCategory()) { dismissLog() }
        }

        // Only logged; loadListener learns of a failure only through onAdLoadFailed.
        override fun onAdFetchFailed(
            inMobiBanner: InMobiBanner,
            inMobiAdRequestStatus: InMobiAdRequestStatus
        ) {
            XMediatorLogger.debug(Category.getCategory()) { fetchFailedLog() }
        }

        override fun onAdFetchSuccessful(inMobiBanner: InMobiBanner, adMetaInfo: AdMetaInfo) {
            XMediatorLogger.debug(Category.getCategory()) { fetchSuccessLog() }
        }

        override fun onRequestPayloadCreated(bytes: ByteArray?) {
            XMediatorLogger.debug(Category.getCategory()) { payloadCreatedLog() }
        }

        override fun onRequestPayloadCreationFailed(inMobiAdRequestStatus: InMobiAdRequestStatus) {
            XMediatorLogger.debug(Category.getCategory()) { payloadFailedLog() }
        }

        // The rewards map is ignored and nothing is forwarded.
        override fun onRewardsUnlocked(
            inMobiBanner: InMobiBanner,
            map: MutableMap<Any?, Any?>?
        ) {
            XMediatorLogger.debug(Category.getCategory()) { rewardsLog() }
        }

        override fun onUserLeftApplication(inMobiBanner: InMobiBanner) {
            XMediatorLogger.debug(Category.getCategory()) { leftAppLog() }
        }

        // Clicks are logged and then forwarded to showListener.
        override fun onAdClicked(inMobiBanner: InMobiBanner, map: MutableMap<Any?, Any?>?) {
            XMediatorLogger.debug(Category.getCategory()) { clickLog() }
            showListener?.onClicked()
        }

        override fun onAdImpression(inMobiBanner: InMobiBanner) {
            XMediatorLogger.debug(Category.getCategory()) { impressionLog() }
            showListener?.onNetworkImpression()
        }
    }

    override fun load() {
        XMediatorLogger.debug(Category.getCategory()) { loadLog() }

        // Each load creates a new banner from the stored context and placement ID, sized with
        // bannerSize's width and height.
        banner = InMobiBanner(context, loadParams.placementId).apply {
            setBannerSize(bannerSize.width, bannerSize.height)
        }

        banner?.setListener(bannerListener)
        // view is set before the request starts, so it is already non-null while the load is
        // pending.
        view = banner

        // With a bid response the banner loads that string's UTF-8 bytes; a null bidResponse falls
        // through to a plain load.
        loadParams.bidResponse?.let { bidResponse ->
            banner?.load(bidResponse.toByteArray())
        } ?: run {
            banner?.load()
        }
    }

    /**
     * Releases the InMobi banner and clears view, so later reads of view return null.
     */
    override fun destroy() {
        XMediatorLogger.debug(Category.getCategory()) { destroyLog() }

        banner?.destroy()
        view = null
    }

    private fun destroyLog() =
        "onDestroy"

    private fun loadLog() =
        "onLoad"

    private fun clickLog() =
        "onAdClicked placementId:${loadParams.placementId}"

    private fun dismissLog() =
        "onAdDismissed placementId:${loadParams.placementId}"

    private fun fetchFailedLog() =
        "onAdFetchFailed placementId:${loadParams.placementId}"

    private fun fetchSuccessLog() =
        "onAdFetchSuccessful placementId:${loadParams.placementId}"

    private fun impressionLog() =
        "onImpressionRecorded placementId:${loadParams.placementId}"

    /**
     * For example, placement P with code C and message M logs "onFailedToLoad placementId P: with
     * code C -> M".
     */
    private fun failedToLoadLog(inMobiAdRequestStatus: InMobiAdRequestStatus) =
        "onFailedToLoad placementId ${loadParams.placementId}: with code ${inMobiAdRequestStatus.statusCode} -> ${inMobiAdRequestStatus.message}"

    private fun loadedLog() =
        "onAdLoaded placementId:${loadParams.placementId}"

    private fun payloadCreatedLog() =
        "onRequestPayloadCreated placementId:${loadParams.placementId}"

    private fun payloadFailedLog() =
        "onRequestPayloadCreationFailed placementId:${loadParams.placementId}"

    private fun rewardsLog() =
        "onRewardsUnlocked placementId:${loadParams.placementId}"

    private fun leftAppLog() =
        "onUserLeftApplication placementId:${loadParams.placementId}"
}
