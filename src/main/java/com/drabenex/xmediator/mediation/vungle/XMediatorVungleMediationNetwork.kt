/*
 * Connects the mediation core to the Vungle SDK. Each ad factory parses the parameter map, pushes
 * its privacy flags into VunglePrivacySettings, then wraps the parsed values in a banner,
 * interstitial or rewarded adapter. initialize stores the context, applies consent and turns the
 * SDK's listener-based init into a suspending result. The three server-bidder factories share one
 * builder, whose adapter fetches a bid token with the stored context, so initialize must run
 * before bids are requested.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.vungle.entities.Consent
import com.drabenex.xmediator.mediation.vungle.entities.VungleInitParams
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungleCategory
import com.vungle.ads.BidTokenCallback
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import com.vungle.ads.VunglePrivacySettings
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

internal class XMediatorVungleMediationNetwork : MediationNetwork, ServerBidderNetwork {

    /**
     * Set only by initialize and read by every server-bidder adapter when getServerParams runs;
     * while it is null those adapters return an Initialization error instead of asking the SDK for
     * a token.
     */
    private var context: Context? = null
    private val scope = CoroutineScope(Job() + Dispatchers.Default)

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        context: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // A map without a non-blank placement_id parses to null and ends the call here, so no
        // consent is applied and no adapter is built.
        val loadParams = VungleLoadParams.parse(params) ?: return AdapterLoadError.InvalidConfiguration.error()
        // Consent goes to the SDK before the adapter is created, so the SDK's privacy settings
        // already match this request's parameters.
        applyConsent(loadParams.consent)
        return VungleBannerAdapter(activityWeakReference, context, loadParams, bannerSize).success()
    }

    /**
     * Banner, interstitial and video bidding share one builder, and each call returns a new
     * adapter object.
     */
    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> = createServerBidderAdapter()

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        context: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        val loadParams = VungleLoadParams.parse(params) ?: return AdapterLoadError.InvalidConfiguration.error()
        applyConsent(loadParams.consent)
        return VungleInterstitialAdapter(activityWeakReference, context, loadParams).success()
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> = createServerBidderAdapter()

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        context: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        val loadParams = VungleLoadParams.parse(params) ?: return AdapterLoadError.InvalidConfiguration.error()
        applyConsent(loadParams.consent)
        return VungleRewardedAdapter(activityWeakReference, context, loadParams).success()
    }

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> = createServerBidderAdapter()

    override suspend fun initialize(
        params: Map<String, Any>,
        context: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        // The context is stored before parsing, so a call whose parameters lack app_id still
        // leaves it available for later bid-token requests.
        this.context = context
        // A parse failure here is reported as Initialization, while the adapter factories report
        // InvalidConfiguration.
        val initParams = VungleInitParams.parse(params) ?: return AdapterLoadError.Initialization.error()
        applyConsent(initParams.consent)
        // initVungle receives the continuation and resumes it from the SDK listener, and the value
        // it resumes with becomes this method's result.
        return wrapCallback { initVungle(initParams, context, it) }
    }

    /**
     * Ignores both arguments and answers from the SDK's own global state, whatever parameters an
     * earlier init used.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        context: Context
    ): Either<AdapterLoadError, Boolean> = VungleAds.isInitialized().success()

    private fun initVungle(
        initParams: VungleInitParams,
        context: Context,
        continuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        VungleAds.init(
            context, initParams.appId,
            object : InitializationListener {
                override fun onSuccess() {
                    continuation.resume(Unit.success())
                }

                override fun onError(vungleError: VungleError) {
                    XMediatorLogger.error(Category.vungleCategory) { "initVungle: ${vungleError.localizedMessage} - ${vungleError.message})" }
                    // An SDK failure becomes RequestFailed, carrying the SDK's numeric error code
                    // and localized message, with the second argument left null.
                    continuation.resume(
                        AdapterLoadError.RequestFailed(
                            vungleError.code, null, vungleError.localizedMessage
                        ).error()
                    )
                }
            }
        )
    }

    /**
     * The adapter reads the context field when getServerParams runs, not when it is built, so an
     * adapter created before initialize works once initialize has stored a context.
     */
    private fun createServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> = object : ServerBidderAdapter {
        override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
            return context?.let { nonNullContext ->
                wrapCallback { continuation ->
                    VungleAds.getBiddingToken(
                        context = nonNullContext, callback = object : BidTokenCallback {
                            override fun onBidTokenCollected(bidToken: String) {
                                XMediatorLogger.info(Category.vungleCategory) { "onBidTokenCollected: $bidToken" }
                                // The SDK token is passed to the bidder under the single key
                                // buyer_uid.
                                continuation.resume(ServerBidderAdapterResponse(mapOf("buyer_uid" to bidToken)).success())
                            }

                            override fun onBidTokenError(errorMessage: String) {
                                XMediatorLogger.info(Category.vungleCategory) { "onBidTokenError: $errorMessage" }
                                // A token failure is reported as an Initialization error, and the
                                // SDK's message appears only in the log.
                                continuation.resume(AdapterLoadError.Initialization.error())
                            }
                        }
                    )
                }
            } ?: AdapterLoadError.Initialization.error()
        }
    }.success()

    private fun applyCcpaStatus(doNotSell: Boolean?) {
        if (doNotSell == null) {
            return
        }
        // The flag is inverted: doNotSell = true calls setCCPAStatus(false) and doNotSell = false
        // calls setCCPAStatus(true), while null leaves the SDK setting untouched.
        VunglePrivacySettings.setCCPAStatus(!doNotSell)
    }

    /**
     * GDPR status comes from the stored vendor id and ConsentUtils, not from the consent object;
     * only CCPA and COPPA use the parsed flags.
     */
    private fun applyConsent(consent: Consent) {
        applyVendorConsent()
        applyCcpaStatus(consent.doNotSell)
        applyCoppaStatus(consent.isChildDirected)
    }

    private fun applyGdprStatus(hasUserConsent: Boolean?) {
        if (hasUserConsent == null) {
            return
        }
        VunglePrivacySettings.setGDPRStatus(hasUserConsent, "1.0.0")
    }

    private fun applyCoppaStatus(isChildDirected: Boolean?) {
        // Null means the request said nothing about child direction, so the SDK setting stays as
        // it was.
        if (isChildDirected != null) {
            VunglePrivacySettings.setCOPPAStatus(isChildDirected)
        }
    }

    private fun applyVendorConsent() {
        val msg = StringBuilder("Setting setHasUserConsent of vendorId:")
        // Without a stored vendor id no GDPR status is set, and the log line ends after its prefix
        // text.
        Consent.vendorId()?.let { vendorId ->
            msg.append(" $vendorId")
            val hasAcConsent = ConsentUtils.hasAcConsent(vendorId)
            msg.append(" with value: $hasAcConsent")
            applyGdprStatus(hasAcConsent)
        }
        XMediatorLogger.debug(Category.vungleCategory) { msg.toString() }
    }
}
