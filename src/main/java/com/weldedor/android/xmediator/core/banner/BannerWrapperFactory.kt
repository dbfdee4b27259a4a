package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.Banner

/**
 * Makes the wrapper of a banner placement; every wrapper reports to the same notifier.
 */
internal class BannerWrapperFactory(
    private val eventNotifier: BannerEventNotifier,
) {
    /**
     * Each call makes a new Banner. Nothing is cached per placement.
     */
    fun create(placementId: String, size: Banner.Size): BannerWrapper =
        BannerWrapper(eventNotifier, placementId, Banner.create(placementId, size))
}
