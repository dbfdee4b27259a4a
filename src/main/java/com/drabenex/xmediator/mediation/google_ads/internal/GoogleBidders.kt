/*
 * Makes Google interstitial, rewarded and banner ads take part in bidding: each wrapper builds its
 * Google ad up front, and getBids runs that ad's load through the shared bid function. A
 * successful load answers with the wrapper itself in the local params, so whoever reads the bid
 * response reaches the ad already loaded. A failure, timeout included, answers with the load
 * error.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A Google client bid: loading the ad is the bid (on the dispatcher, within the session's timeout,
 * retried as configured); the loaded ad travels to the adapter as the "google-ad" local param.
 */
private suspend fun bid(
    dispatcher: CoroutineDispatcher,
    session: AdSessionConfig,
    bid: BidSlot,
    wrapper: Any,
    load: ((GoogleLoadResult) -> Unit) -> Unit,
): Either<AdapterLoadError, BidderAdapterResponse> {
    // Counts loads after the first: with sessionRetries 2 there are up to three loads, and the
    // third one's result is returned whatever it is.
    var attempt = 0
    while (true) {
        val result: GoogleLoadResult = withContext(dispatcher) {
            // A load that never calls back within sessionTimeout gives null, which is turned into
            // a TIMEOUT error that uses up an attempt like any failed load.
            withTimeoutOrNull(session.sessionTimeout) {
                wrapCallback<GoogleLoadResult> { continuation -> load { continuation.resume(it) } }
            }
        } ?: error(AdapterLoadError.RequestFailed(errorName = "TIMEOUT"))
        // An error before the retries run out is dropped, and the loop starts a fresh load of the
        // same ad.
        if (result is Either.Success || attempt >= session.sessionRetries) {
            XMediatorLogger.debug(AdConstants.category) { "bid ${bid.bidID} (${session.adRequest.tag}): $result" }
            return when (result) {
                is Either.Error -> error(result.error)
                is Either.Success -> success(
                    BidderAdapterResponse(
                        ecpm = null,
                        localParams = buildMap {
                            put("google-placement-id", bid.bidID)
                            put("google-ad", wrapper)
                            // The sub-network name goes in only when the success carries a
                            // non-null value.
                            result.value?.let { put("sub-network-name", it) }
                        },
                    )
                )
            }
        }
        attempt++
    }
}

class InterstitialAdWrapper(
    context: Context,
    val bid: BidSlot,
    val adLoadContext: AdLoadContext,
    val adRequest: AdRequest,
    private val adSessionConfig: AdSessionConfig,
    private val dispatcher: CoroutineDispatcher,
    options: InterstitialOptions?,
) : BidderAdapter {
    /**
     * The request is passed as a function bound to the load context's bid request, not as a built
     * request; no options means no immersive mode.
     */
    val ad = GoogleInterstitialAd(context, bid.bidID, adLoadContext.bidRequest::toGmaRequest, options?.immersiveMode ?: false)

    override suspend fun getBids() = bid(dispatcher, adSessionConfig, bid, this, ad::load)
}

class RewardedAdWrapper(
    context: Context,
    val bid: BidSlot,
    val adLoadContext: AdLoadContext,
    val adRequest: AdRequest,
    private val adSessionConfig: AdSessionConfig,
    private val dispatcher: CoroutineDispatcher,
    options: RewardedOptions?,
) : BidderAdapter {
    val ad = GoogleRewardedAd(context, bid.bidID, adLoadContext.bidRequest::toGmaRequest, options?.immersiveMode ?: false)

    override suspend fun getBids() = bid(dispatcher, adSessionConfig, bid, this, ad::load)
}

class BannerAdWrapper(
    context: Context,
    val bid: BidSlot,
    val adLoadContext: AdLoadContext,
    bannerSize: BannerSize,
    val bidRequest: BidRequest,
    val adRequest: AdRequest,
    private val adSessionConfig: AdSessionConfig,
    private val dispatcher: CoroutineDispatcher,
    options: BannerOptions?,
) : BidderAdapter {
    /**
     * The banner's request comes from the bidRequest it was given, not from adLoadContext as in
     * the two full-screen wrappers.
     */
    val ad = GoogleBannerAd(context, bid.bidID, bannerSize, bidRequest::toGmaRequest)

    override suspend fun getBids() = bid(dispatcher, adSessionConfig, bid, this, ad::load)
}
