/*
 * Connects Pangle to the mediation layer both as a waterfall network and as a client-side bidder.
 * The bidder adapters are built only from the bid slot, and for banners the size, taken from the
 * bidder configuration. The matching render adapters don't parse any parameters. Each one wraps a
 * Pangle ad object that it expects to find in initParams under a key for its format.
 * Initialization parses the init parameters, applies consent, and then suspends on PAGSdk.init
 * until its callback reports success or an Initialization error. The class holds no state of its
 * own, and SDK status is read from PAGSdk.
 */
package com.drabenex.xmediator.mediation.pangle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.fold
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleBannerC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleBannerC2SRender
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleInterstitialC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleInterstitialC2SRender
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleRewardedC2SAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleRewardedC2SRender
import com.drabenex.xmediator.mediation.pangle.entities.PangleInitParams
import com.drabenex.xmediator.mediation.pangle.utils.ConsentPangle
import com.drabenex.xmediator.mediation.pangle.utils.applyChildDirected
import com.drabenex.xmediator.mediation.pangle.utils.applyPaConsent
import com.drabenex.xmediator.mediation.pangle.utils.pangleC2sCategory
import java.lang.ref.WeakReference

/**
 * Implements both MediationNetwork and ClientBidderNetwork, so one instance serves the
 * adapter-creation and bidder-creation calls for Pangle.
 */
internal class XMediatorPangleC2SNetwork : MediationNetwork, ClientBidderNetwork {

    override suspend fun createBannerAdapter(
        sizes: BannerSize,
        initParams: Map<String, Any>,
        activity: Application,
        activityReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {

        // The safe cast gives null both when the key is missing and when its value is not a
        // PAGBannerAd, so both cases fail the same way below.
        val bannerRequest = initParams["banner_request"] as? PAGBannerAd
        return if (bannerRequest == null) {
            // The failure carries the error name "no_auction" and does no logging or SDK work.
            AdapterLoadError.RequestFailed(errorName = "no_auction").error()
        } else {
            // Only the ad object is used here, and sizes, activity and activityReference are
            // ignored.
            PangleBannerC2SRender(bannerRequest).success()
        }
    }

    override suspend fun createInterstitialAdapter(
        initParams: Map<String, Any>,
        activity: Application,
        activityReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {

        // A missing or wrongly typed "interstitial_request" entry becomes null and leads to the
        // same "no_auction" failure.
        val interstitialRequest = initParams["interstitial_request"] as? PAGInterstitialAd
        return if (interstitialRequest == null) {
            AdapterLoadError.RequestFailed(errorName = "no_auction").error()
        } else {
            PangleInterstitialC2SRender(interstitialRequest).success()
        }
    }

    override suspend fun createRewardedAdapter(
        initParams: Map<String, Any>,
        activity: Application,
        activityReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {

        // The "rewarded_request" entry is handled the same way as the banner and interstitial
        // keys.
        val rewardedRequest = initParams["rewarded_request"] as? PAGRewardedAd
        return if (rewardedRequest == null) {
            AdapterLoadError.RequestFailed(errorName = "no_auction").error()
        } else {
            PangleRewardedC2SRender(rewardedRequest).success()
        }
    }

    /**
     * If PangleInitParams.fromMap fails, its AdapterLoadError is returned unchanged and the SDK is
     * never touched. The lambda parameter shadows the map argument of the same name.
     */
    override suspend fun initialize(
        initParams: Map<String, Any>,
        applicationContext: Context,
        activityReference: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> =
        PangleInitParams.fromMap(initParams)
            .fold(
                { it.error() },
                { initParams -> initializePangle(applicationContext, initParams) }
            )

    private suspend fun initializePangle(
        applicationContext: Context,
        params: PangleInitParams,
    ): Either<AdapterLoadError, Unit> {
        // Consent is applied before PAGSdk.init runs, so it is in place when the SDK starts.
        ConsentPangle.applyConsent(params.consent)
        // Suspends until one of the two callback methods resumes safeContinuation, and each path
        // resumes it once.
        return wrapCallback { safeContinuation ->
            PAGSdk.init(applicationContext, createConfig(params), object : PAGSdk.PAGInitCallback {
                override fun success() {
                    XMediatorLogger.debug(Category.pangleC2sCategory) { "Initialization: success" }
                    safeContinuation.resume(Unit.success())
                }

                override fun fail(code: Int, msg: String?) {
                    // The code and message are only logged, and the caller receives the generic
                    // Initialization error without them.
                    XMediatorLogger.error(Category.pangleC2sCategory) { "Initialization: error $code msg $msg" }
                    safeContinuation.resume(AdapterLoadError.Initialization.error())
                }
            })
        }
    }

    /**
     * Both arguments are ignored. The result comes from PAGSdk's own state, so it matches whatever
     * the other Pangle network class would report.
     */
    override suspend fun isInitialized(initParams: Map<String, Any>, applicationContext: Context): Either<AdapterLoadError, Boolean> =
        PAGSdk.isInitSuccess().success()

    /**
     * supportMultiProcess is always true. The child-directed flag is read from ConsentPangle,
     * while the do-not-sell flag comes from the parsed params.
     */
    private fun createConfig(params: PangleInitParams): PAGConfig {
        return PAGConfig.Builder().apply {
            appId(params.appId)
            debugLog(params.debug)
            supportMultiProcess(true)
            applyChildDirected(ConsentPangle.checkAcConsent())
            applyPaConsent(params.consent.doNotSell)
        }.build()
    }

    /**
     * There is no failure path, so a bidder adapter is always returned for any configuration.
     */
    override suspend fun createBannerBidderAdapter(configuration: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter>  =
        PangleBannerC2SAdapter(
            configuration.bannerSize,
            configuration.bidSlot
        ).success()

    override suspend fun createInterstitialBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, BidderAdapter>  =
        PangleInterstitialC2SAdapter(
            configuration.bidSlot
        ).success()

    override suspend fun createVideoBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, BidderAdapter>  =
        PangleRewardedC2SAdapter(
            configuration.bidSlot
        ).success()
}
