/*
 * Wraps a marker string that names a log category. The companion holds one instance per marker;
 * only default is public, and the rest are internal to this module.
 */
package com.drabenex.xmediator.core.utils.logging

/**
 * As a value class it compares by marker, so Category("BANNER") equals Category.banner.
 */
@JvmInline value class Category(val marker: String) {
    companion object {
        private val defaultMarker: Category = Category("DEFAULT")
        private val prebidMarker: Category = Category("PREBID")
        private val bannerMarker: Category = Category("BANNER")
        private val interstitialMarker: Category = Category("INTERSTITIAL")
        private val rewardedMarker: Category = Category("REWARDED")
        private val appOpenMarker: Category = Category("APPOPEN")
        private val nativeMarker: Category = Category("NATIVE")

        val default: Category
            get() = defaultMarker

        internal val prebid: Category
            get() = prebidMarker

        internal val banner: Category
            get() = bannerMarker

        internal val interstitial: Category
            get() = interstitialMarker

        internal val rewarded: Category
            get() = rewardedMarker

        internal val appOpen: Category
            get() = appOpenMarker

        internal val native: Category
            get() = nativeMarker
    }
}
