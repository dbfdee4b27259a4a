/*
 * Gets a rewarded bid from the BidMachine SDK for the prebid step, using a RewardedRequest.
 * getBids applies the consent configuration through Stack, sets the placement from the slot, and
 * suspends in wrapCallback while loadAd attaches a listener and sends the request. Listener
 * callbacks resume the continuation with the price and request on success, or with a RequestFailed
 * error on expiry or failure.
 */
package com.drabenex.xmediator.mediation.stack.adapter.bidder

import android.content.Context

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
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
import com.drabenex.xmediator.mediation.stack.utils.Stack
import com.drabenex.xmediator.mediation.stack.utils.stackLogTag

import io.bidmachine.models.AuctionResult
import io.bidmachine.rewarded.RewardedRequest
import io.bidmachine.utils.BMError

internal class StackVideoBidderAdapter(
    private val bidSlot: BidSlot,
    private val context: Context,
    private val consentConfiguration: ConsentConfiguration
) : BidderAdapter {

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        Stack.applyConfiguration(consentConfiguration)
        val builder = RewardedRequest.Builder().apply {
            // The slot's bidID becomes the placement ID; no size or content type is set on this
            // builder.
            setPlacementId(bidSlot.bidID)
        }
        return wrapCallback { continuation ->
            builder.loadAd(continuation)
        }
    }

    private fun RewardedRequest.Builder.loadAd(
        continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) {
        setListener(object : RewardedRequest.AdRequestListener {
            override fun onRequestExpired(interstitialRequest: RewardedRequest) {
                XMediatorLogger.warning(Category.stackLogTag) { "onRequestExpired: ${bidSlot.bidID}-${bidSlot.bidType}" }
                // Expiry produces an error with a null code and null third field, and the fixed
                // text expired in the second field.
                continuation.resume(AdapterLoadError.RequestFailed(null, "expired", null).error())
            }

            override fun onRequestFailed(interstitialRequest: RewardedRequest, error: BMError) {
                XMediatorLogger.warning(Category.stackLogTag) { "onRequestFailed: ${error.code}-${error.message}" }
                continuation.resume(AdapterLoadError.RequestFailed(error.code, null, error.message).error())
            }

            override fun onRequestSuccess(rewardedRequest: RewardedRequest, auctionResult: AuctionResult) {
                // The price is narrowed to Float and the request is stored under the
                // rewarded_request key, with the slot's bidType copied into the response.
                continuation.resume(
                    BidderAdapterResponse(
                        auctionResult.price.toFloat(),
                        mapOf(AD_REQUEST to rewardedRequest),
                        type = bidSlot.bidType
                    ).success()
                )
            }
        })
        // The listener is set before build(), so the request carries it when request(context)
        // sends it.
        val request = build()
        request.request(context)
    }

    companion object {
        private const val AD_REQUEST = "rewarded_request"
    }
}
