/*
 * Connects the mediation core to the BidMachine SDK. initialize parses StackInitParams, keeps the
 * Context and configures BidMachine; the bidder factories later reuse that Context. The banner,
 * interstitial and rewarded factories instead apply per-ad consent and wrap a request object that
 * must already be in the params map. The bidder factories fail with InvalidConfiguration until one
 * initialize has succeeded, while the ad factories don't need the stored Context. All outcomes
 * travel as Either, with failures returned as AdapterLoadError values rather than thrown.
 */
package com.drabenex.xmediator.mediation.stack

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.stack.adapter.bidder.StackBannerBidderAdapter
import com.drabenex.xmediator.mediation.stack.adapter.bidder.StackInterstitialBidderAdapter
import com.drabenex.xmediator.mediation.stack.adapter.bidder.StackVideoBidderAdapter
import com.drabenex.xmediator.mediation.stack.adapter.mediation.StackBannerAdapter
import com.drabenex.xmediator.mediation.stack.adapter.mediation.StackInterstitialAdapter
import com.drabenex.xmediator.mediation.stack.adapter.mediation.StackRewardedAdapter
import com.drabenex.xmediator.mediation.stack.entities.Consent
import com.drabenex.xmediator.mediation.stack.entities.StackInitParams
import com.drabenex.xmediator.mediation.stack.utils.Stack
import io.bidmachine.BidMachine
import io.bidmachine.TargetingParams
import io.bidmachine.banner.BannerRequest
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.rewarded.RewardedRequest
import java.lang.ref.WeakReference

class XMediatorStackMediationNetwork : MediationNetwork, ClientBidderNetwork {

    /**
     * Only a successful initialize sets this. A failed parse leaves any earlier value in place.
     */
    private var context: Context? = null

    override suspend fun initialize(
        params: Map<String, Any>,
        context: Context,
        activityProvider: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> = when (val p = StackInitParams.fromParams(params)) {
        is Either.Error -> error(p.error)
        is Either.Success -> {
            // This is stored only on a successful parse, before BidMachine setup, so bidder
            // adapters created later all share this Context.
            this.context = context
            initBidMachine(context, p.value)
            success(Unit)
        }
    }

    override suspend fun createBannerAdapter(
        size: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityProvider: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // Consent from this ad's own params is applied before the request checks, so it takes
        // effect even when this call then returns an error.
        Stack.applyConsent(Consent.fromParams(params))
        // A missing entry, or one of another type, gives InvalidConfiguration. A BannerRequest
        // whose auctionResult is null gives RequestFailed with "no_auction".
        return when (val request = params.bannerRequest) {
            null -> error(AdapterLoadError.InvalidConfiguration)
            else -> when (request.auctionResult) {
                null -> error(AdapterLoadError.RequestFailed(errorName = "no_auction"))
                else -> success(
                    StackBannerAdapter(
                        bannerRequest = request,
                        applicationContext = application
                    )
                )
            }
        }
    }

    override suspend fun createBannerBidderAdapter(params: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        // Returns InvalidConfiguration while no initialize has stored a Context. Consent comes
        // from the bidder configuration, not from a params map.
        val localContext = context ?: return error(AdapterLoadError.InvalidConfiguration)
        return success(
            StackBannerBidderAdapter(
                bannerSize = params.bannerSize,
                bidSlot = params.bidSlot,
                context = localContext,
                consentConfiguration = params.consent
            )
        )
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityProvider: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Follows the banner factory's order: apply consent, look up the request, then check its
        // auction result.
        Stack.applyConsent(Consent.fromParams(params))
        return when (val request = params.interstitialRequest) {
            null -> error(AdapterLoadError.InvalidConfiguration)
            else -> when (request.auctionResult) {
                null -> error(AdapterLoadError.RequestFailed(errorName = "no_auction"))
                else -> success(
                    StackInterstitialAdapter(
                        interstitialRequest = request,
                        applicationContext = application
                    )
                )
            }
        }
    }

    override suspend fun createInterstitialBidderAdapter(params: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        // Uses the same Context guard as the banner bidder, but takes no banner size.
        val localContext = context ?: return error(AdapterLoadError.InvalidConfiguration)
        return success(
            StackInterstitialBidderAdapter(
                bidSlot = params.bidSlot,
                context = localContext,
                consentConfiguration = params.consent
            )
        )
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityProvider: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        // Runs the same checks as the banner factory, for a RewardedRequest stored under
        // "rewarded_request".
        Stack.applyConsent(Consent.fromParams(params))
        return when (val request = params.rewardedRequest) {
            null -> error(AdapterLoadError.InvalidConfiguration)
            else -> when (request.auctionResult) {
                null -> error(AdapterLoadError.RequestFailed(errorName = "no_auction"))
                else -> success(
                    StackRewardedAdapter(
                        rewardedRequest = request,
                        applicationContext = application
                    )
                )
            }
        }
    }

    override suspend fun createVideoBidderAdapter(params: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        // The video bidder takes the same inputs as the interstitial bidder: bid slot, stored
        // Context and consent configuration.
        val localContext = context ?: return error(AdapterLoadError.InvalidConfiguration)
        return success(
            StackVideoBidderAdapter(
                bidSlot = params.bidSlot,
                context = localContext,
                consentConfiguration = params.consent
            )
        )
    }

    /**
     * The answer comes from BidMachine's own state and ignores params and context. It can
     * therefore be true while this instance's stored context is still null.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        context: Context
    ): Either<AdapterLoadError, Boolean> = success(BidMachine.isInitialized())

    /**
     * Initializes with the seller id first, then sets test mode, logging and consent. Store URL
     * targeting is set only when storeUrl is non-null, so a null leaves any existing targeting
     * untouched.
     */
    private fun initBidMachine(context: Context, params: StackInitParams) {
        BidMachine.initialize(context, params.sellerId)
        BidMachine.setTestMode(params.test)
        BidMachine.setLoggingEnabled(params.verbose)

        Stack.applyConsent(params.consent)

        params.storeUrl?.let {
            BidMachine.setTargetingParams(TargetingParams().apply { setStoreUrl(it) })
        }
    }
}

/**
 * These keyed lookups serve the ad factories. The safe cast makes a value of the wrong type read
 * as absent, just like a missing key.
 */
private val Map<String, Any?>.bannerRequest: BannerRequest?
    get() = this["banner_request"] as? BannerRequest

private val Map<String, Any?>.interstitialRequest: InterstitialRequest?
    get() = this["interstitial_request"] as? InterstitialRequest

private val Map<String, Any?>.rewardedRequest: RewardedRequest?
    get() = this["rewarded_request"] as? RewardedRequest
