/*
 * Gets a banner bid from the BidMachine SDK for the prebid step. getBids applies the consent
 * configuration through Stack, builds a BannerRequest sized from the mediation BannerSize, and
 * suspends in wrapCallback while loadAd attaches a listener and sends the request. Each listener
 * callback resumes the shared continuation: success carries the auction price and the request
 * object, while expiry and failure become AdapterLoadError.RequestFailed values.
 */
package com.drabenex.xmediator.mediation.stack.adapter.bidder

import android.content.Context

import com.drabenex.xmediator.core.domain.banner.BannerSize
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

import io.bidmachine.banner.BannerRequest
import io.bidmachine.models.AuctionResult
import io.bidmachine.utils.BMError

internal class StackBannerBidderAdapter(
    private val bannerSize: BannerSize,
    private val bidSlot: BidSlot,
    private val context: Context,
    private val consentConfiguration: ConsentConfiguration
) : BidderAdapter {

    /**
     * Consent is applied first, then the builder is configured, and the request is only sent
     * inside wrapCallback, so getBids returns the value a listener callback resumes the
     * continuation with.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        Stack.applyConfiguration(consentConfiguration)
        val builder = BannerRequest.Builder().apply {
            setSize(bannerSize.toBidMachineSize())
        }
        return wrapCallback { continuation ->
            builder.loadAd(continuation)
        }
    }

    private fun BannerRequest.Builder.loadAd(
        continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) {
        setListener(object : BannerRequest.AdRequestListener {
            override fun onRequestExpired(bannerRequest: BannerRequest) {
                XMediatorLogger.warning(Category.stackLogTag) { "onRequestExpired: Banner ${bidSlot.bidID}-${bidSlot.bidType}" }
                // An expired request has no SDK error, so the code and the third field stay null
                // and the second field holds the fixed text expired.
                continuation.resume(AdapterLoadError.RequestFailed(null, "expired", null).error())
            }

            override fun onRequestFailed(bannerRequest: BannerRequest, error: BMError) {
                XMediatorLogger.warning(Category.stackLogTag) { "onRequestFailed: Banner ${error.code}-${error.message}" }
                continuation.resume(AdapterLoadError.RequestFailed(error.code, null, error.message).error())
            }

            override fun onRequestSuccess(bannerRequest: BannerRequest, auctionResult: AuctionResult) {
                // The Double price is narrowed to Float, and the request is stored under
                // AD_REQUEST so whatever consumes the response can look it up by that key; bidType
                // is passed through unchanged.
                continuation.resume(
                    BidderAdapterResponse(
                        auctionResult.price.toFloat(),
                        mapOf(AD_REQUEST to bannerRequest),
                        type = bidSlot.bidType
                    ).success()
                )
            }
        })
        // The listener is set on the builder before build(), so the built request already carries
        // it when request(context) starts the auction.
        val request = build()
        request.request(context)
    }

    /**
     * Each known size maps to a fixed BidMachine size, for example Tablet to 728x90; any other
     * size falls back to the phone size 320x50 through the else branch.
     */
    private fun BannerSize.toBidMachineSize() = when (this) {
        BannerSize.Phone -> io.bidmachine.banner.BannerSize.Size_320x50
        BannerSize.Tablet -> io.bidmachine.banner.BannerSize.Size_728x90
        BannerSize.Mrec -> io.bidmachine.banner.BannerSize.Size_300x250
        else -> io.bidmachine.banner.BannerSize.Size_320x50
    }

    companion object {
        private const val AD_REQUEST = "banner_request"
    }
}
