/*
 * Requests a Pangle banner bid for one bid slot and turns Pangle's callback-based load into a
 * suspending result. getBids passes a SafeContinuation to loadAd. loadAd logs, builds a request
 * sized from the configured BannerSize and starts the Pangle load with a listener tied to that
 * continuation. On success the listener resumes it with the price from the ad's extra info and
 * with the loaded ad stored under PAG_BANNER_REQUEST_PARAM. On error it resumes with a
 * RequestFailed error that carries Pangle's code and message.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.pangle.utils.pangleC2sCategory

/**
 * Holds only the size and slot, so each getBids call starts its own Pangle load.
 */
internal class PangleBannerC2SAdapter(
    private val bannerSize: BannerSize,
    private val bidSlot: BidSlot,
) : BidderAdapter {
    private val adTypeName: String = "Banner"

    /**
     * Suspends until one of the load listener's callbacks resumes the continuation that
     * wrapCallback passes in.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> = wrapCallback { safeContinuation ->
        loadAd(safeContinuation)
    }

    companion object {
        /**
         * Key under which the loaded PAGBannerAd is placed in localParams; anything reading the ad
         * back from the response must use this same string.
         */
        const val PAG_BANNER_REQUEST_PARAM = "banner_request"
    }

    private fun createBannerSize(): PAGBannerSize {
        // Width and height are passed as given, with no unit conversion.
        return PAGBannerSize(bannerSize.width, bannerSize.height)
    }

    private fun loadAd(
        continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>,
    ) {
        XMediatorLogger.debug(Category.pangleC2sCategory) { loadLogMessage() }
        // bidSlot.bidID is passed where Pangle takes the ad slot identifier.
        PAGBannerAd.loadAd(bidSlot.bidID, PAGBannerRequest(createBannerSize()), loadListener(continuation))
    }

    private fun loadLogMessage(): String =
        "$adTypeName: onLoad"

    private fun loadListener(
        continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>,
    ): PAGBannerAdLoadListener = object : PAGBannerAdLoadListener {

        override fun onAdLoaded(ad: PAGBannerAd) {
            XMediatorLogger.info(Category.pangleC2sCategory) { loadedLogMessage() }
            // The price is cast with as? Double, so a missing or non-Double value gives a null
            // ecpm instead of an exception. For example, 1.25 becomes 1.25f, while a boxed Int 1
            // gives null.
            continuation.resume(
                success(
                    BidderAdapterResponse(
                        ecpm = (ad.mediaExtraInfo["price"] as? Double)?.toFloat(),
                        localParams = mapOf(
                            PAG_BANNER_REQUEST_PARAM to ad,
                        ),
                        type = bidSlot.bidType,
                    )
                )
            )
        }

        override fun onError(code: Int, message: String?) {
            XMediatorLogger.warning(Category.pangleC2sCategory) { failLogMessage(code, message) }
            // A null message from Pangle is passed through unchanged.
            continuation.resume(error(AdapterLoadError.RequestFailed(code, message = message)))
        }

        private fun loadedLogMessage(): String =
            "$adTypeName: onAdLoaded"

        private fun failLogMessage(code: Int, message: String?): String =
            "$adTypeName: load fail Code: $code Message: $message"
    }
}
