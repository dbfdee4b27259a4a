/*
 * Loads a Pangle banner for a placement ID at the mediator's banner size and exposes the SDK's
 * banner view. load starts the request. On success, an interaction listener forwarding clicks and
 * dismissals is attached, the view and ad are stored, and loadListener hears onLoaded. A failure
 * reaches loadListener as RequestFailed with the SDK code and message. destroy releases the stored
 * ad and clears view, so view holds the banner only between a successful load and destroy.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangleCategory

/**
 * Adapter that connects directly with the mediator, not C2S
 */
internal class PangleBannerAdapter(
    private val pangleLoadParams: PangleLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    private val adType = "Banner"
    /**
     * Null until a load succeeds, and null again after destroy.
     */
    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var networkImpressionAware: Boolean = false
    override var showListener: AdapterShowListener? = null
    /**
     * Kept so destroy can release the SDK ad; while no load has succeeded it stays null and the
     * release in destroy is skipped.
     */
    private var bannerAd: PAGBannerAd? = null

    /**
     * Width and height pass through unchanged; for example, a 320 by 50 BannerSize becomes
     * PAGBannerSize(320, 50).
     */
    private fun toPagBannerSize() = PAGBannerSize(bannerSize.width, bannerSize.height)

    override fun destroy() {
        XMediatorLogger.debug(Category.pangleCategory) { adType + ": onDestroy" }
        bannerAd?.destroy()
        // After this, view is null just as it was before loading.
        view = null
    }

    override fun load() {
        XMediatorLogger.debug(Category.pangleCategory) { adType + ": onLoad" }
        PAGBannerAd.loadAd(
            pangleLoadParams.placementId,
            PAGBannerRequest(toPagBannerSize()),

            object : PAGBannerAdLoadListener {
                override fun onError(code: Int, message: String?) {
                    XMediatorLogger.warning(Category.pangleCategory) { adType + ": load fail Code: $code Message: $message" }
                    // Failures go to loadListener only; view and bannerAd keep whatever they held
                    // before.
                    loadListener?.onFailedToLoad(
                        AdapterLoadError.RequestFailed(
                            message = message,
                            adapterCode = code
                        )
                    )
                }

                override fun onAdLoaded(ad: PAGBannerAd) {
                    XMediatorLogger.info(Category.pangleCategory) { adType + ": onAdLoaded" }
                    ad.setAdInteractionListener(object : PAGBannerAdInteractionListener {
                        override fun onAdClicked() {
                            XMediatorLogger.debug(Category.pangleCategory) { adType + ": onAdClicked" }
                            showListener?.onClicked()
                        }

                        override fun onAdDismissed() {
                            XMediatorLogger.debug(Category.pangleCategory) { adType + ": onAdDismissed" }
                            showListener?.onDismissed()
                        }

                        // Shown events are logged but not forwarded, so showListener hears only
                        // clicks and dismissals.
                        override fun onAdShowed() {
                            XMediatorLogger.debug(Category.pangleCategory) { adType + ": onAdShowed" }
                        }
                    })

                    view = ad.bannerView
                    bannerAd = ad
                    // onLoaded is reported after view and bannerAd are assigned, so a listener
                    // that reads view right away gets the banner.
                    loadListener?.onLoaded()
                }
            })
    }

}
