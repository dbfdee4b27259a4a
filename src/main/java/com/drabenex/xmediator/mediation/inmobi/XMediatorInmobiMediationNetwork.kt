/*
 * Connects the mediation core to the InMobi SDK. It starts the SDK, builds banner, interstitial
 * and rewarded adapters from parsed parameters, and supplies InMobi's token for server-side
 * bidding. Consent values from each incoming parameter map are merged into one JSONObject kept for
 * the life of the instance. initialize passes that object to InMobiSdk.init, and each create call
 * refreshes it and pushes it with updateGDPRConsent before building its adapter. Parse failures
 * come back as Either errors rather than exceptions, and a successful init stores its parameters
 * in singleInit, which isInitialized then consults.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.inmobi.utils.InMobi
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import java.lang.ref.WeakReference
import org.json.JSONObject

class XMediatorInmobiMediationNetwork : MediationNetwork, ServerBidderNetwork {
    /**
     * Gets the init parameters only after InMobi reports success; isInitialized hands it freshly
     * parsed parameters and returns whatever it answers.
     */
    private val singleInit = SingleInit()
    /**
     * Shared by initialization and every adapter creation. Keys are overwritten in place, so a
     * later call without a Boolean consent value keeps the earlier values.
     */
    private val gdprConsentParams = JSONObject()

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?,
    ): Either<AdapterLoadError, Unit> {
        // Runs before parsing so that InMobiSdk.init receives the consent object; if parsing then
        // fails, the consent values stay stored.
        applyUserConsent(params)
        return when (val initParams = InMobiInitParams.parse(params)) {
            is Either.Error -> initParams.error.error()
            is Either.Success -> {
                val inMobiInitParams = initParams.value
                if (inMobiInitParams.verbose) {
                    InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG)
                    XMediatorLogger.debug(Category.InMobi) { "setLogLevel ERROR" }
                }
                // Suspends until InMobi's listener reports the result.
                initializeInMobi(applicationContext, inMobiInitParams)
            }
        }
    }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> = when (val initParams = InMobiInitParams.parse(params)) {
        is Either.Error -> initParams.error.error()
        is Either.Success -> singleInit.initialize(initParams.value)
    }

    override suspend fun createBannerAdapter(
        size: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // Consent and age restriction reach the SDK before the adapter exists, so its load sees
        // the current values.
        updateConsent(params)
        return InMobiLoadParams.parse(params).map { InMobiBannerAdapter(application, it, size) }
    }

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter().success()
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        updateConsent(params)
        // Interstitial and rewarded placements share the same fullscreen adapter class.
        return InMobiLoadParams.parse(params).map { InMobiFullscreenAdapter(application, it) }
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter().success()
    }

    /**
     * Banner, interstitial and video bidding each get a fresh instance of this same token-based
     * object.
     */
    private fun createServerBidderAdapter(): ServerBidderAdapter = object : ServerBidderAdapter {
        override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
            val buyerUid = InMobiSdk.getToken()
            XMediatorLogger.debug(Category.InMobi) { "buyerUID: $buyerUid" }
            // A null or blank token is reported as InvalidConfiguration instead of sending an
            // empty bid parameter.
            return if (buyerUid.isNullOrBlank()) {
                AdapterLoadError.InvalidConfiguration.error()
            } else {
                // The token is sent under buyer_uid; for example, a token "abc" gives the map
                // {buyer_uid=abc}.
                val content = mapOf("buyer_uid" to buyerUid)
                ServerBidderAdapterResponse(content).success()
            }
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        updateConsent(params)
        return InMobiLoadParams.parse(params).map { InMobiFullscreenAdapter(application, it) }
    }

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter().success()
    }

    private fun updateConsent(params: Map<String, Any?>) {
        applyUserConsent(params)
        applyChildDirectedSetting(params)
        InMobiSdk.updateGDPRConsent(gdprConsentParams)
    }

    /**
     * Does anything only when the consent value is an actual Boolean; a string such as "true", or
     * a missing key, leaves gdprConsentParams unchanged. Example: consent true with economic area
     * "eea" stores availability true and gdpr-applies "1"; any other area, or none, stores "0".
     */
    private fun applyUserConsent(params: Map<String, Any?>) {
        (params["com_drabenex_xmediator_has_user_consent"] as? Boolean)
            ?.let { hasUserConsent ->
                XMediatorLogger.debug(Category.InMobi) { "Setting setHasUserConsent with value: $hasUserConsent" }
                gdprConsentParams.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, hasUserConsent)
                if (params["com_drabenex_xmediator_economic_area"] == "eea") {
                    gdprConsentParams.put(InMobiSdk.IM_GDPR_CONSENT_GDPR_APPLIES, "1")
                } else {
                    gdprConsentParams.put(InMobiSdk.IM_GDPR_CONSENT_GDPR_APPLIES, "0")
                }
            }
    }

    /**
     * Age restriction is set only when this key holds a Boolean; otherwise the SDK setting is left
     * as it was.
     */
    private fun applyChildDirectedSetting(params: Map<String, Any?>) {
        (params["com_weldedor_xmediator_is_child_directed"] as? Boolean)?.let {
            InMobiSdk.setIsAgeRestricted(it)
        }
    }

    private suspend fun initializeInMobi(
        applicationContext: Context,
        inMobiInitParams: InMobiInitParams,
    ): Either<AdapterLoadError, Unit> = wrapCallback { safeContinuation ->
        InMobiSdk.init(applicationContext, inMobiInitParams.sdkKey, gdprConsentParams,
            object : SdkInitializationListener {
                override fun onInitializationComplete(error: Error?) {
                    if (error != null) {
                        XMediatorLogger.error(Category.InMobi) { "Initialization: error ${error.message}" }
                        safeContinuation.resume(AdapterLoadError.Initialization.error())
                    } else {
                        XMediatorLogger.debug(Category.InMobi) { "Initialization: success" }
                        // Recorded only on success, so a failed init never stores parameters in
                        // singleInit.
                        singleInit.setInitParams(inMobiInitParams)
                        safeContinuation.resume(Unit.success())
                    }
                }
            }
        )
    }
}
