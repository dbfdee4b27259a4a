package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.wrapCallback
import com.applovin.mediation.MaxAd

/**
 * The MAX client bid for one slot: loading the cached ad is the bid; its revenue is the bid's eCPM
 * and the loaded ad travels to the adapter as the "cached_ad" local param.
 */
class MaxBidResult(private val cached: Any, private val bidSlot: BidSlot) : BidderAdapter {

    /**
     * This suspends until the cached ad reports its load. Any other type fails at once with
     * InvalidConfiguration.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        val loaded = wrapCallback<Either<AdapterLoadError, MaxAd>> { continuation ->
            when (cached) {
                is MaxCachedFullscreenAd -> cached.load { continuation.resume(it) }
                is MaxCachedBannerAd -> cached.load { continuation.resume(it) }
                else -> continuation.resume(error(AdapterLoadError.InvalidConfiguration))
            }
        }
        // For example, a revenue of 0.004 gives an eCPM of 4.0. The same cached object, now
        // loaded, is passed to the adapter as "cached_ad".
        return when (loaded) {
            is Either.Error -> error(loaded.error)
            is Either.Success -> success(
                BidderAdapterResponse(
                    ecpm = (loaded.value.revenue * 1000).toFloat(),
                    localParams = mapOf("cached_ad" to cached, "bid_id" to bidSlot.bidID),
                )
            )
        }
    }
}
