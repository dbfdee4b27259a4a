/*
 * Connects the Fyber Marketplace SDK to the mediation layer. It parses raw parameter maps into
 * typed init and load params, starts the SDK through a listener bridged into a suspending call,
 * and builds banner and fullscreen adapters. Consent goes into the SDK's global state after a
 * successful start and again before each adapter is created, so the latest parameter map's values
 * replace earlier ones. Parse failures are returned before any SDK call.
 */
package com.drabenex.xmediator.mediation.fyber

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
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fyber.utils.getLoggerTag
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

internal class XMediatorFyberMediationNetwork :
    MediationNetwork {
    /**
     * Shared by all calls on this instance; it is written only in the success branch of
     * initializeSdk and read by isInitialized.
     */
    private val singleInit = SingleInit()

    override suspend fun initialize(
        parameters: Map<String, Any>,
        applicationContext: Context,
        sdkWeakRef: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        // A parse error is returned unchanged and the SDK is not touched; only valid params reach
        // initializeSdk.
        return when (val initParams = FyberInitParams.parse(parameters)) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> initializeSdk(applicationContext, initParams.value)
        }
    }

    /**
     * Re-parses the params and leaves the decision to singleInit, which receives params only from
     * the success branch of initializeSdk; a parse error is returned as is.
     */
    override suspend fun isInitialized(
        parameters: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        return when (val initParams = FyberInitParams.parse(parameters)) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> singleInit.canInitialize(initParams.value)
        }
    }

    /**
     * Bridges the SDK listener into a suspending call: each status branch resumes the continuation
     * exactly once, with either success or AdapterLoadError.Initialization.
     */
    private suspend fun initializeSdk(
        applicationContext: Context,
        initParams: FyberInitParams
    ): Either<AdapterLoadError, Unit> =
        wrapCallback { continuation ->
            InneractiveAdManager.initialize(
                applicationContext,
                initParams.appId
            ) { status ->
                when (status) {
                    OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY -> {
                        XMediatorLogger.debug(Category.getLoggerTag()) { successMessage(status) }
                        // Clearing must come before applyConsent; reversed, the GDPR and US
                        // privacy strings just set would be wiped whenever resetConsent is true.
                        clearGdprConsentData(initParams)
                        applyConsent(initParams.consent)
                        // Params are saved only here, after consent is applied, so a failed start
                        // leaves singleInit unchanged.
                        singleInit.saveParams(initParams)
                        continuation.resume(
                            success(
                                Unit
                            )
                        )
                    }

                    else -> {
                        // Every status other than SUCCESSFULLY maps to the same Initialization
                        // error, with no consent applied and no params saved.
                        XMediatorLogger.error(Category.getLoggerTag()) { errorMessage(status) }
                        continuation.resume(
                            error(
                                AdapterLoadError.Initialization
                            )
                        )
                    }
                }
            }
        }

    private fun successMessage(status: OnFyberMarketplaceInitializedListener.FyberInitStatus) =
        "Initialization: ${status.name}"

    private fun errorMessage(status: OnFyberMarketplaceInitializedListener.FyberInitStatus) =
        "Initialization: error ${status.name}"

    private fun logConsentStatus() {
        // With no vendor id the message is just this prefix; with vendor id 42 it gains " 42", and
        // the consent value is appended only when ConsentUtils returns non-null for it.
        val stringBuilder = StringBuilder("Consent status of vendorId:").apply {
            Consent.tcfVendorId?.let { vendorId ->
                append(" $vendorId")
                ConsentUtils.hasTcConsent(vendorId)?.let { hasTcConsent ->
                    append(" with value: $hasTcConsent")
                }
            }
        }
        XMediatorLogger.debug(Category.getLoggerTag()) { stringBuilder.toString() }
    }

    private fun clearGdprConsentData(initParams: FyberInitParams) {
        // Without resetConsent, GDPR and US privacy data already in the SDK stay until
        // overwritten.
        if (!initParams.resetConsent) return
        InneractiveAdManager.clearGdprConsentData()
        InneractiveAdManager.clearUSPrivacyString()
    }

    private fun setUsPrivacyString(doNotSell: Boolean?) {
        // Null sends a string with every field unset; otherwise the two strings differ only in the
        // third character, Y when doNotSell is true and N when false.
        if (doNotSell == null) {
            InneractiveAdManager.setUSPrivacyString("1---")
        } else {
            InneractiveAdManager.setUSPrivacyString(if (doNotSell) "1YY-" else "1YN-")
        }
    }

    private fun setCoppaAudience(isChildDirected: Boolean?) {
        // Only true marks the audience; false or null makes no call, so nothing here undoes an
        // earlier COPPA setting.
        if (isChildDirected != true) return
        InneractiveAdManager.currentAudienceAppliesToCoppa()
    }

    private fun applyConsent(consent: Consent) {
        // The TC string comes from ConsentUtils, not from the consent argument, which supplies
        // only the US privacy and COPPA values.
        applyTcString()
        setUsPrivacyString(consent.doNotSell)
        setCoppaAudience(consent.isChildDirected)
    }

    private fun applyTcString() {
        logConsentStatus() // logging before applying
        // A null TC string sends nothing, leaving any GDPR string set earlier in place.
        ConsentUtils.tcString?.let {
            InneractiveAdManager.setGdprConsentString(it)
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        parameters: Map<String, Any>,
        applicationContext: Application,
        xMediatorBannerAdapter: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // On a parse error, consent is left alone and the error is passed through.
        return when (val params = FyberLoadParams.parse(parameters)) {
            is Either.Error -> error(params.error)
            is Either.Success -> {
                // Consent is reapplied for each new adapter, so values in these load params
                // override those from initialization.
                applyConsent(params.value.consent)
                success(
                    FyberBannerAdapter(
                        params.value,
                        applicationContext
                    )
                )
            }
        }
    }

    override suspend fun createRewardedAdapter(
        parameters: Map<String, Any>,
        applicationContext: Application,
        xMediatorBidRewardedAdapter: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        return when (val params = FyberLoadParams.parse(parameters)) {
            is Either.Error -> error(params.error)
            is Either.Success -> {
                // Rewarded and interstitial share FyberFullscreenAdapter, which gets only the load
                // params, unlike the banner, which also takes the application context.
                applyConsent(params.value.consent)
                success(
                    FyberFullscreenAdapter(
                        params.value
                    )
                )
            }
        }
    }

    /**
     * Same parse, consent and construction path as createRewardedAdapter, returned as an
     * InterstitialAdapter.
     */
    override suspend fun createInterstitialAdapter(
        parameters: Map<String, Any>,
        applicationContext: Application,
        xMediatorBidInterstitialAdapter: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        return when (val params = FyberLoadParams.parse(parameters)) {
            is Either.Error -> error(params.error)
            is Either.Success -> {
                applyConsent(params.value.consent)
                success(
                    FyberFullscreenAdapter(
                        params.value
                    )
                )
            }
        }
    }
}
