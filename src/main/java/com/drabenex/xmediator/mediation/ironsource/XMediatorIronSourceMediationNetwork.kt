/*
 * Acts as the IronSource network for the mediator. It builds rewarded, interstitial and banner
 * adapters, supplies server-bidding tokens and forwards privacy flags to the SDK. Each create call
 * reads Consent from params, applies vendor consent and child-directed flags, and parses instance
 * id and payload. It then returns a bidding adapter when a payload is present, or a plain adapter
 * otherwise. initialize applies the full consent set, including do-not-sell, then hands off to the
 * shared IronSourceInitializer, whose stored params later give the bidder its application context.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.bidding.IronSourceBannerBiddingAdapter
import com.drabenex.xmediator.mediation.ironsource.bidding.IronSourceInterstitialBiddingAdapter
import com.drabenex.xmediator.mediation.ironsource.bidding.IronSourceRewardedBiddingAdapter
import com.drabenex.xmediator.mediation.ironsource.init.IronSourceInitializer
import com.drabenex.xmediator.mediation.ironsource.utils.ironSourceCategory
import com.ironsource.mediationsdk.IronSource
import com.unity3d.ironsourceads.IronSourceAds
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

class XMediatorIronSourceMediationNetwork : ServerBidderNetwork, MediationNetwork {

    private val initializer = IronSourceInitializer()

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityReference: WeakReference<Activity>
    ) = Consent.fromParams(params).run {
        // Adapter creation sets vendor consent and child-directed flags but not do-not-sell, which
        // only initialize applies.
        applyChildDirectedConsent(this)
        // A parse failure returns its error before any adapter is built.
        when (val loadParams = IronSourceLoadParams.parse(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> loadParams.value.let { value ->
                success(
                    when (value.payload) {
                        // For example, {instance_id="5"} yields IronSourceRewardedAdapter with the
                        // whole parsed params, while adding payload="abc" yields
                        // IronSourceRewardedBiddingAdapter given id and payload separately.
                        null -> IronSourceRewardedAdapter(activityReference, value)
                        else -> IronSourceRewardedBiddingAdapter(
                            activityReference,
                            value.instanceId,
                            value.payload
                        )
                    }
                )
            }
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityReference: WeakReference<Activity>
    ) = Consent.fromParams(params).run {
        applyChildDirectedConsent(this)
        when (val loadParams = IronSourceLoadParams.parse(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> loadParams.value.let { value ->
                success(
                    when (value.payload) {
                        // The same payload rule as rewarded chooses between plain and bidding
                        // interstitial adapters.
                        null -> IronSourceInterstitialAdapter(activityReference, value)
                        else -> IronSourceInterstitialBiddingAdapter(
                            activityReference,
                            value.instanceId,
                            value.payload
                        )
                    }
                )
            }
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityReference: WeakReference<Activity>
    ) = Consent.fromParams(params).run {
        applyChildDirectedConsent(this)
        when (val loadParams = IronSourceLoadParams.parse(params as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> loadParams.value.let { value ->
                success(
                    when (value.payload) {
                        // Both banner variants also receive the requested bannerSize.
                        null -> IronSourceBannerAdapter(activityReference, value, bannerSize)
                        else -> IronSourceBannerBiddingAdapter(
                            activityReference,
                            value.instanceId,
                            value.payload,
                            bannerSize
                        )
                    }
                )
            }
        }
    }

    /**
     * All three formats return the same kind of bidder, whose token request takes no format
     * argument.
     */
    override fun createVideoServerBidderAdapter() =
        success(createServerBidderAdapter())

    override fun createBannerServerBidderAdapter() =
        success(createServerBidderAdapter())

    override fun createInterstitialServerBidderAdapter() =
        success(createServerBidderAdapter())

    override suspend fun initialize(
        params: Map<String, Any>,
        context: Context,
        activityReference: WeakReference<Activity>?
    ) = Consent.fromParams(params).let { consent ->
        applyFullConsent(consent)
        // Consent flags are set before the initializer is invoked.
        initializer.initialize(params, context)
    }

    /**
     * Delegates to the initializer's parameter check rather than keeping its own state.
     */
    override suspend fun isInitialized(params: Map<String, Any>, context: Context) =
        initializer.validateParams(params, context)

    private fun createServerBidderAdapter(): ServerBidderAdapter = object : ServerBidderAdapter {
        override suspend fun getServerParams() =
            IronSource.getISDemandOnlyBiddingData(initializer.params?.applicationContext).let {
                when {
                    // A null or blank token becomes an Initialization error; otherwise it is sent
                    // to the server under buyer_uid.
                    it.isNullOrBlank() -> error(AdapterLoadError.Initialization)
                    else -> success(ServerBidderAdapterResponse(mapOf("buyer_uid" to it)))
                }
            }
    }

    /**
     * Adds do-not-sell to the flags that each adapter creation applies.
     */
    private fun applyFullConsent(adConsent: Consent) {
        applyVendorConsent()
        setDoNoSell(adConsent.doNotSell)
        setChildDirected(adConsent.isChildDirected)
    }

    private fun applyChildDirectedConsent(adConsent: Consent) {
        applyVendorConsent()
        setChildDirected(adConsent.isChildDirected)
    }

    private fun setDoNoSell(doNotSell: Boolean?) {
        if (doNotSell != null) {
            // A null flag is skipped, so no metadata is written when consent leaves it
            // unspecified.
            IronSourceAds.setMetaData("do_not_sell", doNotSell.toIronSourceValue())
        }
    }

    private fun setConsent(consent: Boolean?) {
        if (consent != null) {
            IronSourceAds.setConsent(consent)
        }
    }

    private fun setChildDirected(childDirected: Boolean?) {
        childDirected?.let {
            // A child-directed user is also marked as device-id opt-out, with the same value.
            IronSourceAds.setMetaData("is_child_directed", childDirected.toIronSourceValue())
            IronSourceAds.setMetaData("is_deviceid_optout", childDirected.toIronSourceValue())
        }
    }

    /**
     * Only true maps to "true"; false and null both give "false", though callers filter null out
     * first.
     */
    private fun Boolean?.toIronSourceValue() = when (this) {
        true -> "true"
        else -> "false"
    }

    private fun applyVendorConsent() {
        val logBuilder = StringBuilder("Setting setHasUserConsent of vendorId:")
        // Without a vendor id, no consent is set and the log holds only the prefix.
        Consent.getAcVendorId()?.let { vendorId ->
            logBuilder.append(" $vendorId")
            // setConsent ignores a null value, so SDK consent changes only when a definite answer
            // is given.
            val vendorConsent = ConsentUtils.hasAcConsent(vendorId)
            logBuilder.append(" with value: $vendorConsent")
            setConsent(vendorConsent)
        }
        // Logged on every call, whether or not a vendor id was found.
        XMediatorLogger.debug(Category.ironSourceCategory) { logBuilder.toString() }
    }
}
