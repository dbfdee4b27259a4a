package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.utils.logging.Category

/**
 * What a MAX ad is loaded with: the ad unit, the log category, the local extras of a pending APS
 * postbid response, whether the format is enabled, and the extra parameters for MAX.
 */
class MaxFullscreenRequest(
    val adUnitId: String,
    val logTag: Category,
    val postbid: Map<String, Any>,
    val enabled: Boolean,
    val extras: Map<String, Any>,
)

/**
 * All full-screen formats and config names are this one class, so a request of one format
 * type-checks as any other.
 */
typealias MaxInterstitialRequest = MaxFullscreenRequest

typealias InterstitialAdapterConfig = MaxFullscreenRequest

typealias MaxRewardedRequest = MaxFullscreenRequest

typealias AppOpenAdConfig = MaxFullscreenRequest

/**
 * A banner also has its placement, size, adaptive and auto-refresh settings and the context its
 * view is created in.
 */
class MaxBannerRequest(
    val adUnitId: String,
    val placement: String?,
    val bannerSize: BannerSize,
    val logTag: Category,
    val postbid: Map<String, Any>,
    val adaptive: Boolean,
    val autoRefresh: Boolean,
    val enabled: Boolean,
    val context: Context,
    val extras: Map<String, Any>,
)

/**
 * Same for banners: the config and the request are one type.
 */
typealias BannerAdConfig = MaxBannerRequest
