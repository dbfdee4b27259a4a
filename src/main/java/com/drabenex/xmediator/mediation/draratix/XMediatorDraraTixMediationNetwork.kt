/*
 * Bridges the mediator's suspending init and adapter-factory calls to the callback-based DraraTix
 * SDK. Every entry point first parses the raw config map, and a parse failure is returned
 * unchanged before DraraTix is touched. initialize sets the consent and age flags and then
 * suspends until DraraTix's init callback resumes the continuation with success or an
 * Initialization error. The factories write to the same global DraraTix consent state from each
 * request's load params before building an adapter, so that state is shared by init and by every
 * adapter request.
 */
package com.drabenex.xmediator.mediation.draratix

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.draratix.utils.info
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.InitResult
import java.lang.ref.WeakReference

/**
 * Mediation entry point for DraraTix: parses config into init or load params, pushes consent flags
 * into the DraraTix SDK and builds the banner and fullscreen adapters.
 */
internal class XMediatorDraraTixMediationNetwork : MediationNetwork {

    /**
     * One instance serves every isInitialized call on this network object, which hands it the
     * parsed init params and returns its answer as is.
     */
    private val singleInit = SingleInit()

    /**
     * A parse error comes back without any DraraTix call; otherwise the result is whatever
     * onInitResult resumes with.
     */
    override suspend fun initialize(
        config: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> =
        when (val result = DraraTixInitParams.parse(config)) {
            is Either.Error -> error(result.error)
            is Either.Success -> awaitInit(applicationContext, result.value)
        }

    /**
     * The config is parsed again on each call, so malformed config yields the parse error rather
     * than false.
     */
    override suspend fun isInitialized(
        config: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> =
        when (val result = DraraTixInitParams.parse(config)) {
            is Either.Error -> error(result.error)
            is Either.Success -> singleInit.initialize(result.value)
        }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        config: Map<String, Any>,
        applicationContext: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, DraraTixBannerAdapter> =
        when (val result = DraraTixLoadParams.parse(config)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val params = result.value
                // Consent and age restriction are global DraraTix settings, so they are reapplied on
                // every adapter creation from that request's params; the last request's values
                // win.
                applyConsent(params)
                // The banner adapter gets the Activity weak reference as its context, not
                // applicationContext, plus the requested bannerSize.
                success(
                    DraraTixBannerAdapter(
                        loadParams = params,
                        context = activity,
                        bannerSize = bannerSize
                    )
                )
            }
        }

    override suspend fun createInterstitialAdapter(
        config: Map<String, Any>,
        applicationContext: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, DraraTixFullscreenAdapter> =
        when (val result = DraraTixLoadParams.parse(config)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val params = result.value
                applyConsent(params)
                // Unlike the banner path, no context is passed, and avoidInUse is read from the
                // raw config map rather than from the parsed params.
                success(
                    DraraTixFullscreenAdapter(
                        loadParams = params,
                        avoidInUse = config.hasAvoidInUseFlag()
                    )
                )
            }
        }

    override suspend fun createRewardedAdapter(
        config: Map<String, Any>,
        applicationContext: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, DraraTixFullscreenAdapter> =
        when (val result = DraraTixLoadParams.parse(config)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                val params = result.value
                applyConsent(params)
                // Builds exactly what createInterstitialAdapter builds for the same config.
                success(
                    DraraTixFullscreenAdapter(
                        loadParams = params,
                        avoidInUse = config.hasAvoidInUseFlag()
                    )
                )
            }
        }

    /**
     * Maps the nullable consent flag three ways, for example hasUserConsent null gives
     * CONSENT_STATUS_UNKNOWN rather than a decline.
     */
    private fun Consent.toConsentStatus(): ConsentStatus =
        when (hasUserConsent) {
            true -> ConsentStatus.CONSENT_GIVEN
            false -> ConsentStatus.CONSENT_DECLINED
            null -> ConsentStatus.CONSENT_STATUS_UNKNOWN
        }

    /**
     * Suspends until DraraTix calls back; the SafeContinuation passed from wrapCallback is resumed
     * exactly once in onInitResult.
     */
    private suspend fun awaitInit(context: Context, params: DraraTixInitParams): Either<AdapterLoadError, Unit> =
        wrapCallback { safeContinuation ->
            params.consent.startInit(context, representing = params.distributorId) { result ->
                onInitResult(safeContinuation, result)
            }
        }

    private fun Consent.startInit(
        context: Context,
        representing: String,
        onInit: (InitResult) -> Unit
    ) {
        // Consent and age restriction are set before DraraTix.initialize so the SDK starts with them
        // in place.
        DraraTix.setConsentStatus(toConsentStatus())
        // When isChildDirected is null the age-restricted flag is left as DraraTix already has it.
        isChildDirected?.let { DraraTix.setAgeRestrictedUser(it) }

        // The InitResult passed to onInit is what awaitInit forwards to onInitResult.
        DraraTix.initialize(context, representing, onInit)
    }

    private fun onInitResult(continuation: SafeContinuation<Either<AdapterLoadError, Unit>>, result: InitResult) {
        // InitResult is destructured into a success flag and an optional reason string.
        val (initialized, reason) = result
        info("Init") { formatInitLog(initialized, reason) }
        // The reason is only logged, and any failure becomes the generic
        // AdapterLoadError.Initialization.
        if (initialized) continuation.resume(success(Unit))
        else continuation.resume(error(AdapterLoadError.Initialization))
    }

    /**
     * For example, initialized true with a null reason logs "callback onInitialized result ->
     * true|null".
     */
    private fun formatInitLog(initialized: Boolean, reason: String?): String =
        "callback onInitialized result -> $initialized|$reason"

    /**
     * Only the key's presence counts, so a value of false still returns true.
     */
    private fun Map<String, Any>.hasAvoidInUseFlag(): Boolean =
        containsKey("adapter_draratix_avoid_in_use")

    /**
     * Does the same consent and age writes as startInit, using load params and without calling
     * initialize; a null isChildDirected leaves the age flag untouched.
     */
    private fun applyConsent(params: DraraTixLoadParams) {
        DraraTix.setConsentStatus(params.consent.toConsentStatus())
        params.consent
            .isChildDirected
            ?.let { DraraTix.setAgeRestrictedUser(it) }
    }
}
