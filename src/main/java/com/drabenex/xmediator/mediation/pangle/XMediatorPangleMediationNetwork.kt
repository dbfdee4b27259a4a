/*
 * Registers Pangle as a waterfall mediation network. Each create*Adapter call parses
 * PangleLoadParams from initParams and applies the consent carried in them. Only then does it
 * build the format's adapter, handing it the parsed parameters. A parse failure is returned as its
 * AdapterLoadError before consent is applied. Initialization parses PangleInitParams, applies
 * consent and suspends on PAGSdk.init until the SDK callback resumes with success or an
 * Initialization error.
 */
package com.drabenex.xmediator.mediation.pangle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.fold
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.pangle.adapter.mediation.PangleBannerAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.mediation.PangleInterstitialAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.mediation.PangleRewardedAdapter
import com.drabenex.xmediator.mediation.pangle.entities.PangleInitParams
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.ConsentPangle
import com.drabenex.xmediator.mediation.pangle.utils.applyChildDirected
import com.drabenex.xmediator.mediation.pangle.utils.applyPaConsent
import com.drabenex.xmediator.mediation.pangle.utils.pangleCategory
import java.lang.ref.WeakReference

/**
 * Has no fields; SDK readiness is read from PAGSdk and consent goes through ConsentPangle.
 */
internal class XMediatorPangleMediationNetwork : MediationNetwork {

    override suspend fun createBannerAdapter(
        sizes: BannerSize,
        initParams: Map<String, Any>,
        activity: Application,
        activityReference: WeakReference<Activity>
    ): Either<AdapterLoadError, PangleBannerAdapter> {

        // A failed parse is passed back unchanged, so no consent call and no adapter construction
        // happen for bad parameters.
        return PangleLoadParams.fromMap(initParams)
            .fold(
                { it.error() },
                { loadParams ->
                    ConsentPangle.applyConsent(loadParams.consent)
                    // The banner adapter receives both the parsed load params and the requested
                    // sizes, and the activity arguments are unused.
                    PangleBannerAdapter(loadParams, sizes).success()
                }
            )
    }

    override suspend fun createInterstitialAdapter(
        initParams: Map<String, Any>,
        activity: Application,
        activityReference: WeakReference<Activity>
    ): Either<AdapterLoadError, PangleInterstitialAdapter> {

        return PangleLoadParams.fromMap(initParams)
            .fold(
                { it.error() },
                { loadParams ->
                    ConsentPangle.applyConsent(loadParams.consent)
                    // The interstitial adapter is built from the load params alone, after consent
                    // from those same params has been applied.
                    PangleInterstitialAdapter(loadParams).success()
                }
            )
    }

    override suspend fun createRewardedAdapter(
        initParams: Map<String, Any>,
        activity: Application,
        activityReference: WeakReference<Activity>
    ): Either<AdapterLoadError, PangleRewardedAdapter> {

        return PangleLoadParams.fromMap(initParams)
            .fold(
                { it.error() },
                { loadParams ->
                    ConsentPangle.applyConsent(loadParams.consent)
                    // Follows the same order as the other formats: parse, then apply consent, then
                    // construct.
                    PangleRewardedAdapter(loadParams).success()
                }
            )
    }

    /**
     * A parse failure short-circuits before any SDK call. The lambda's initParams shadows the raw
     * map argument.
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
        // Consent is set before the SDK is initialized, not inside the callback.
        ConsentPangle.applyConsent(params.consent)
        // Suspends until PAGInitCallback resumes safeContinuation with either a Unit success or an
        // error.
        return wrapCallback { safeContinuation ->
            PAGSdk.init(applicationContext, createConfig(params), object : PAGSdk.PAGInitCallback {
                override fun success() {
                    XMediatorLogger.debug(Category.pangleCategory) { "Initialization: success" }
                    safeContinuation.resume(Unit.success())
                }

                override fun fail(code: Int, msg: String?) {
                    // The SDK's error code and message only reach the log, and the caller sees
                    // only AdapterLoadError.Initialization.
                    XMediatorLogger.error(Category.pangleCategory) { "Initialization: error $code msg $msg" }
                    safeContinuation.resume(AdapterLoadError.Initialization.error())
                }
            })
        }
    }

    /**
     * Ignores its arguments and reports PAGSdk's own initialization state as a success value.
     */
    override suspend fun isInitialized(initParams: Map<String, Any>, applicationContext: Context): Either<AdapterLoadError, Boolean> =
        PAGSdk.isInitSuccess().success()

    /**
     * Always enables multi-process support. The child-directed value comes from ConsentPangle, and
     * do-not-sell comes from params.consent.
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
}
