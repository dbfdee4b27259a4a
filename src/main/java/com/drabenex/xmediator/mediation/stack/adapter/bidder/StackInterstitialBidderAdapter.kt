/*
 * Gets an interstitial bid from the BidMachine SDK for the prebid step. getBids applies the
 * consent configuration through Stack, picks the ad content type from the slot's bid type, and
 * suspends in wrapCallback while loadAd registers a listener and sends the request. The listener's
 * callbacks resume that continuation, with the price and request object on success or a
 * RequestFailed error on expiry or failure.
 */
package com.drabenex.xmediator.mediation.stack.adapter.bidder

import android.content.Context

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.stack.utils.Stack
import com.drabenex.xmediator.mediation.stack.utils.stackLogTag

import io.bidmachine.AdContentType
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.models.AuctionResult
import io.bidmachine.utils.BMError

internal class StackInterstitialBidderAdapter(
    private val bidSlot: BidSlot,
    private val context: Context,
    private val consentConfiguration: ConsentConfiguration
) : BidderAdapter {

    /**
     * No size is set here; the only request parameter is the content type derived from the slot's
     * bid type, and consent is applied before the request exists.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        Stack.applyConfiguration(consentConfiguration)
        val builder = InterstitialRequest.Builder().apply {
            setAdContentType(bidSlot.bidType.toAdContentType())
        }
        return wrapCallback { continuation ->
            builder.loadAd(continuation)
        }
    }

    // Without a bid type any content is requested
    private fun BidType?.toAdContentType() = when (this) {
        // This is an exhaustive when with no else branch, so a new BidType value stops compilation
        // until it is given a content type here.
        null -> AdContentType.All
        BidType.MRAID -> AdContentType.Static
        BidType.VAST -> AdContentType.Video
    }

    private fun InterstitialRequest.Builder.loadAd(
        continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) {
        setListener(object : InterstitialRequest.AdRequestListener {
            override fun onRequestExpired(interstitialRequest: InterstitialRequest) {
                XMediatorLogger.warning(Category.stackLogTag) { "onRequestExpired: ${bidSlot.bidID}-${bidSlot.bidType}" }
                // Expiry has no SDK error code or message, so only the second field is filled,
                // with the fixed text expired.
                continuation.resume(AdapterLoadError.RequestFailed(null, "expired", null).error())
            }

            override fun onRequestFailed(interstitialRequest: InterstitialRequest, error: BMError) {
                XMediatorLogger.warning(Category.stackLogTag) { "onRequestFailed: ${error.code}-${error.message}" }
                // The SDK error code and message go into the first and third fields, leaving the
                // second field null.
                continuation.resume(AdapterLoadError.RequestFailed(error.code, null, error.message).error())
            }

            override fun onRequestSuccess(interstitialRequest: InterstitialRequest, auctionResult: AuctionResult) {
                // The price is narrowed from Double to Float, and the request is stored under
                // AD_REQUEST so the response's consumer can fetch that exact request object by the
                // key.
                continuation.resume(
                    BidderAdapterResponse(
                        auctionResult.price.toFloat(),
                        mapOf(AD_REQUEST to interstitialRequest),
                        type = bidSlot.bidType
                    ).success()
                )
            }
        })
        // The listener is attached before build(), so request(context) starts the auction with
        // callbacks already in place.
        val request = build()
        request.request(context)
    }

    companion object {
        private const val AD_REQUEST = "interstitial_request"
    }
}
