// Stand-in for com.draratix.android.sdk.placement.DraraTixRewardedShowListener of the DraraTix SDK,
// which is not rebuilt here.
package com.draratix.android.sdk.placement

import com.draratix.android.sdk.core.DraraTixErrors

interface DraraTixRewardedShowListener {
    fun onAdStarted(placement: Placement)
    fun onAdImpression(placement: Placement)
    fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int)
    fun onAdClosed(placement: Placement, finished: Boolean)
    fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors)
}
