/*
 * Routes rewarded-video access to the LoomitRewardedVideoAds singleton and defers the
 * initialization check to RewardedVideoAdsBase.
 */
package com.belratix.base.util.rewardedvideo

import com.belratix.base.util.rewardedvideo.loomit.LoomitRewardedVideoAds

/**
 * Loomit Ads selector.
 */
object RewardedVideoAds {
    @JvmStatic
    fun get(): RewardedVideoAdsBase {
        return LoomitRewardedVideoAds.getInstance()
    }

    @JvmStatic
    fun isInitialized(): Boolean = RewardedVideoAdsBase.isInitialized()
}
