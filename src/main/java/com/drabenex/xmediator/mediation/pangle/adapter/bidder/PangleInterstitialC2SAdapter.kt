/*
 * Requests a Pangle interstitial bid for one bid slot and returns the outcome through a suspending
 * call. getBids passes a SafeContinuation to loadAd, which starts a Pangle load with a default
 * request and a listener tied to that continuation. On load the listener resumes with a success
 * that holds the price from the ad's extra info and the ad itself under
 * PAG_INTERSTITIAL_REQUEST_PARAM. On error it resumes with RequestFailed carrying Pangle's code
 * and message, and only then logs a warning.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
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
 * Takes no size, so the request carries only the slot's bid ID.
 */
internal class PangleInterstitialC2SAdapter(
    private val bidSlot: BidSlot,
) : BidderAdapter {

    private val adTypeName: String = "Interstitial"

    companion object {
        /**
         * Key under which the loaded PAGInterstitialAd is stored in localParams for later lookup.
         */
        const val PAG_INTERSTITIAL_REQUEST_PARAM = "interstitial_request"
    }

    /**
     * Suspends until a load listener callback resumes the continuation supplied by wrapCallback.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> = wrapCallback { safeContinuation ->
        loadAd(safeContinuation)
    }

    private fun loadAd(
        continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>,
    ) {
        // The request is created with no extra settings.
        val request = PAGInterstitialRequest()
        // bidSlot.bidID is passed where Pangle takes the ad slot identifier.
        PAGInterstitialAd.loadAd(bidSlot.bidID, request, loadListener(continuation))
    }

    private fun loadListener(
        continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>,
    ): PAGInterstitialAdLoadListener = object : PAGInterstitialAdLoadListener {

        override fun onAdLoaded(ad: PAGInterstitialAd) {
            XMediatorLogger.info(Category.pangleC2sCategory) { loadedLogMessage() }
            // ecpm comes from the "price" entry via as? Double. For example, 2.5 becomes 2.5f,
            // while an absent or non-Double value gives null.
            continuation.resume(
                success(
                    BidderAdapterResponse(
                        ecpm = (ad.mediaExtraInfo["price"] as? Double)?.toFloat(),
                        localParams = mapOf(
                            PAG_INTERSTITIAL_REQUEST_PARAM to ad,
                        ),
                        type = bidSlot.bidType,
                    )
                )
            )
        }

        override fun onError(code: Int, message: String?) {
            // Resumes before logging, so the warning is written after the suspended caller has
            // been released.
            continuation.resume(error(AdapterLoadError.RequestFailed(code, message = message)))
            XMediatorLogger.warning(Category.pangleC2sCategory) { failLogMessage(code, message) }
        }

        private fun loadedLogMessage(): String =
            "$adTypeName: onAdLoaded"

        // Uses a fixed "Interstitial" prefix, which matches adTypeName.
        private fun failLogMessage(code: Int, message: String?): String =
            "Interstitial: load fail Code: $code Message: $message"
    }
}
