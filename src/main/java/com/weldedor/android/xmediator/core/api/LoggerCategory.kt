package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Logging categories of the public ad facades and of XMediatorAds' init calls (InterstitialAds and
 * NativeAds keep theirs in their own files).
 */
private val rewardedAdsCategory = Category("RewardedAds")
private val appOpenAdsCategory = Category("AppOpenAds")
private val bannerAdsCategory = Category("BannerAds")
/**
 * Kept apart from the per-format categories, so init lines can be told from ad lines.
 */
private val xMediatorAdsInitCategory = Category("XMediatorAdsInit")

/**
 * Each getter returns the one shared instance.
 */
internal val Category.Companion.rewardedAds: Category
    get() = rewardedAdsCategory

internal val Category.Companion.appOpenAds: Category
    get() = appOpenAdsCategory

internal val Category.Companion.bannerAds: Category
    get() = bannerAdsCategory

internal val Category.Companion.xMediatorAdsInit: Category
    get() = xMediatorAdsInitCategory
