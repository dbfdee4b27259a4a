/*
 * Requests a Pangle rewarded ad for one bid slot and turns the SDK's load callback into a
 * suspending bid result. getBids suspends through wrapCallback, loadAd starts the SDK load, and
 * the listener from createLoadListener resumes the continuation with a success or a RequestFailed
 * error. On success the loaded ad travels on in localParams under "rewarded_request", with the
 * price read from the ad and the slot's bid type.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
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

internal class PangleRewardedC2SAdapter(
    private val bidSlot: BidSlot
) : BidderAdapter {

    private val adType = "Rewarded"

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // The result is whatever the load listener passes to the continuation handed in here, so
        // the call stays suspended until the SDK reports a load or an error.
        return wrapCallback { safeContinuation -> loadAd(safeContinuation) }
    }

    private fun loadAd(callback: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        // The slot's bid ID, not a placement ID, identifies the request, and the request object
        // carries no extra settings.
        PAGRewardedAd.loadAd(
            bidSlot.bidID,
            PAGRewardedRequest(),
            createLoadListener(callback)
        )
    }

    private fun createLoadListener(
        continuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) = object : PAGRewardedAdLoadListener {

        override fun onAdLoaded(ad: PAGRewardedAd) {
            XMediatorLogger.info(Category.pangleC2sCategory) { adType + ": onAdLoaded" }
            // The price is taken only when mediaExtraInfo holds a Double under "price": 1.25
            // becomes 1.25f, while a missing key or a value of another type, such as an Integer 2,
            // gives a null ecpm.
            continuation.resume(
                success(
                    BidderAdapterResponse(
                        ecpm = ad.mediaExtraInfo["price"].let { it as? Double }?.toFloat(),
                        localParams = mapOf(
                            "rewarded_request" to ad
                        ),
                        type = bidSlot.bidType
                    )
                )
            )
        }

        override fun onError(
            code: Int,
            message: String?
        ) {
            // The SDK code and message go into the error unchanged, and the continuation is
            // resumed before the warning is logged.
            continuation.resume(
                error(AdapterLoadError.RequestFailed(adapterCode = code, message = message))
            )
            XMediatorLogger.warning(Category.pangleC2sCategory) { "Interstitial: load fail Code: $code Message: $message" }
        }
    }

    companion object
}
