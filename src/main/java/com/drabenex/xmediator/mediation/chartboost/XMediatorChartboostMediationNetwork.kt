/*
 * Connects the Chartboost SDK to the mediation layer. Each entry point first applies privacy
 * consent, then parses its map into init or load params and either returns the parse error or
 * continues. initialize passes a continuation to startChartboost, and onStarted resumes it with
 * success or an Initialization error once Chartboost reports its start result. The create methods
 * build a new interstitial, rewarded or banner adapter from the parsed load params. isInitialized
 * does not query the SDK but delegates to one SingleInit instance, which records the first
 * credentials and rejects different ones.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import android.app.Application
import android.content.Context
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.LoggingLevel
import com.chartboost.sdk.events.StartError
import com.chartboost.sdk.privacy.model.CCPA
import com.chartboost.sdk.privacy.model.COPPA
import com.chartboost.sdk.privacy.model.GDPR
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostInitParams
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostLoadParams
import com.drabenex.xmediator.mediation.chartboost.entities.Consent
import com.drabenex.xmediator.mediation.chartboost.utils.categoryName
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

class XMediatorChartboostMediationNetwork : MediationNetwork {

    /**
     * Scoped to this network object, so the credentials check in isInitialized only compares calls
     * made through the same instance.
     */
    private val singleInit = SingleInit()

    override suspend fun initialize(
        initParams: Map<String, Any>,
        context: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        // Consent is applied before parsing, so it reaches Chartboost even when the params fail to
        // parse.
        applyConsent(context, Consent.fromParams(initParams))
        val initialization = ChartboostInitParams.fromMap(initParams.takeIf { it is Map<*, *> })
        return when (initialization) {
            is Either.Success -> {
                // wrapCallback supplies the continuation that onStarted later resumes; the value
                // onStarted passes becomes this branch's result.
                wrapCallback { continuation ->
                    startChartboost(
                        context,
                        initialization.value,
                        continuation
                    )
                }
            }
            is Either.Error -> error(initialization.error)
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        applyConsent(application, Consent.fromParams(params))
        // A parse error from ChartboostLoadParams is returned as is, and no adapter is created.
        return when (val loadParams = ChartboostLoadParams.fromMap(params.takeIf { it is Map<*, *> } ?: emptyMap())) {
            is Either.Success -> success(ChartboostInterstitialAdapter(loadParams.value))
            is Either.Error -> error(loadParams.error)
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        applyConsent(application, Consent.fromParams(params))
        return when (val loadParams = ChartboostLoadParams.fromMap(params.takeIf { it is Map<*, *> } ?: emptyMap())) {
            is Either.Success -> success(ChartboostRewardedAdapter(loadParams.value))
            is Either.Error -> error(loadParams.error)
        }
    }

    override suspend fun createBannerAdapter(
        size: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        applyConsent(application, Consent.fromParams(params))
        return when (val loadParams = ChartboostLoadParams.fromMap(params.takeIf { it is Map<*, *> } ?: emptyMap())) {
            is Either.Success -> success(ChartboostBannerAdapter(application, loadParams.value, size))
            is Either.Error -> error(loadParams.error)
        }
    }

    override suspend fun isInitialized(
        initParams: Map<String, Any>,
        context: Context
    ): Either<AdapterLoadError, Boolean> {
        // Starts nothing: SingleInit records matching credentials and reports true only if some
        // had been recorded before, so the first call returns false.
        return when (val initialization = ChartboostInitParams.fromMap(initParams.takeIf { it is Map<*, *> })) {
            is Either.Success -> singleInit.initializeOnce(initialization.value)
            is Either.Error -> error(initialization.error)
        }
    }

    private fun startChartboost(
        context: Context,
        params: ChartboostInitParams,
        stepCallback: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        // The start callback runs onStarted; the logging level below is set right after the start
        // call is issued, without waiting for that callback.
        Chartboost.startWithAppId(
            context,
            params.appId,
            params.appSignature
        ) { onStarted(stepCallback, it) }
        // verbose is nullable, so only an explicit true selects ALL, while false or null gives
        // INTEGRATION.
        Chartboost.setLoggingLevel(if (params.verbose == true) LoggingLevel.ALL else LoggingLevel.INTEGRATION)
    }

    private fun onStarted(
        stepCallback: SafeContinuation<Either<AdapterLoadError, Unit>>,
        startError: StartError?
    ) {
        // Every start failure is logged with its code and message but reaches the caller as the
        // same Initialization error, so the SDK code is not passed on.
        return if (startError == null) {
            stepCallback.resume(success(Unit))
        } else {
            XMediatorLogger.warning(Category.categoryName) { startErrorMessage(startError) }
            stepCallback.resume(error(AdapterLoadError.Initialization))
        }
    }

    private fun startErrorMessage(startError: StartError) = "onFailedToInit: with code ${startError.code.name} -> ${startError.exception?.message}"

    private fun applyConsent(context: Context, consent: Consent) {
        applyGdprConsent(context)
        // Each consent kind is sent only when present; a null value makes no call. doNotSell true
        // maps to OPT_OUT_SALE and false to OPT_IN_SALE.
        consent.doNotSell?.let {
            Chartboost.addDataUseConsent(
                context,
                CCPA(
                    if (it) CCPA.CCPA_CONSENT.OPT_OUT_SALE else CCPA.CCPA_CONSENT.OPT_IN_SALE
                )
            )
        }
        // The flag is passed to COPPA unchanged, true for child-directed.
        consent.isChildDirected?.let {
            Chartboost.addDataUseConsent(context, COPPA(it))
        }
    }

    /**
     * GDPR consent comes from the shared vendor id rather than the params: with no vendor id, or
     * no answer from ConsentUtils, nothing is sent. The log line is written either way, e.g.
     * vendor 5 with consent true logs "… vendorId: 5 with value: true" and sends BEHAVIORAL.
     */
    private fun applyGdprConsent(context: Context) {
        val logMessageBuilder = StringBuilder("Setting setHasUserConsent of vendorId:")
        val vendorId: Int? = Consent.acVendorId
        vendorId?.let {
            logMessageBuilder.append(" $it")
            val hasConsentResult: Boolean? = ConsentUtils.hasAcConsent(vendorId)
            hasConsentResult?.let {
                logMessageBuilder.append(" with value: $hasConsentResult")
                Chartboost.addDataUseConsent(
                    context,
                    GDPR(if (hasConsentResult) GDPR.GDPR_CONSENT.BEHAVIORAL else GDPR.GDPR_CONSENT.NON_BEHAVIORAL)
                )
            }
        }

        XMediatorLogger.debug(Category.categoryName) { logMessageBuilder.toString() }
    }
}
