/*
 * Chooses which Mintegral full-screen adapter to build from two inputs: whether the ad is
 * rewarded, and whether the load params carry a non-blank bid token. A null or blank token leads
 * to a mediation adapter and a non-blank one to a bidder adapter, so the four branches cover every
 * combination.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters

import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.adapters.bidder.InterstitialBidderCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.bidder.RewardedBidderCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.mediation.InterstitialMediationCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.mediation.RewardedMediationCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter

internal class CustomAdapterFactory {

    fun create(
        loadParams: MintegralLoadParams,
        isRewarded: Boolean
    ): FullScreenCustomAdapter {
        // The when has no subject, so it needs an else, but that branch is never reached because
        // the four conditions cover every pairing of the two booleans; for example, isRewarded
        // false with a bidToken of spaces picks InterstitialMediationCustomAdapter.
        return when {
            isRewarded && loadParams.bidToken.isNullOrBlank() -> RewardedMediationCustomAdapter()
            !isRewarded && loadParams.bidToken.isNullOrBlank() -> InterstitialMediationCustomAdapter()
            isRewarded && !loadParams.bidToken.isNullOrBlank() -> RewardedBidderCustomAdapter()
            !isRewarded && !loadParams.bidToken.isNullOrBlank() -> InterstitialBidderCustomAdapter()
            else -> error("Unreachable code")
        }
    }
}
