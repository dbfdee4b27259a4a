// Stand-in for com.draratix.android.sdk.banner.DraraTixBannerSize of the DraraTix SDK, which is not
// rebuilt here.
package com.draratix.android.sdk.banner

enum class DraraTixBannerSize(val width: Int, val height: Int) {
    DraraTixAdSizeBanner(320, 50),
    DraraTixAdSizeLeaderboard(728, 90),
    DraraTixAdSizeMediumRectangle(300, 250),
}
