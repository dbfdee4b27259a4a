// Stand-in for com.draratix.android.sdk.banner.DraraTixBannerListener of the DraraTix SDK, which is
// not rebuilt here.
package com.draratix.android.sdk.banner

interface DraraTixBannerListener {
    fun onAdClicked(view: DraraTixBannerView)
    fun onAdClosed(view: DraraTixBannerView)
    fun onAdImpression(view: DraraTixBannerView)
    fun onAdLeftApplication(view: DraraTixBannerView)
    fun onAdOpened(view: DraraTixBannerView)
}
