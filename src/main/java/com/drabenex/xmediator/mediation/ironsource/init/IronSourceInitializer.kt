/*
 * Initializes the ironSource ads SDK and remembers the parameters that succeeded. initialize first
 * runs the SDK init checker, then parses the raw params, applies toggles and the mediation type,
 * and registers the demand-only interstitial and rewarded managers as listeners. It then suspends
 * until the init callback resumes it. params is written only from onInitSuccess, so a failed or
 * pending init leaves it null. validateParams compares new params against it to detect a repeated
 * or conflicting initialization.
 */
package com.drabenex.xmediator.mediation.ironsource.init

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.ironsource.IronSourceInitParams
import com.drabenex.xmediator.mediation.ironsource.IronSourceInterstitialManager
import com.drabenex.xmediator.mediation.ironsource.IronSourceRewardedManager
import com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker
import com.drabenex.xmediator.mediation.ironsource.utils.getIronSourceCategory
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.InitListener
import com.unity3d.ironsourceads.InitRequest
import com.unity3d.ironsourceads.IronSourceAds
import com.unity3d.ironsourceads.LogLevel

internal class IronSourceInitializer {

    /**
     * Non-null only after a successful init. Others can read it, but it is set only through
     * applyParams.
     */
    var params: IronSourceInitParams? = null
        private set

    suspend fun initialize(
        initParams: Map<String, Any>?,
        context: Context
    ): Either<AdapterLoadError, Unit> {

        // Any error from the init checker or from parsing is returned immediately, before any SDK
        // call is made.
        return when (val result = IronSourceSdkInitChecker.checkInit(IronSourceInitializer::class.java)) {
            is Either.Error -> error(result.error)
            is Either.Success -> when (val paramsResult = IronSourceInitParams.parseParams(context, initParams)) {
                is Either.Error -> error(paramsResult.error)
                is Either.Success -> {
                    val params = paramsResult.value
                    IronSourceToggles.apply(params)
                    IronSource.setMediationType(params.mediationName)

                    val request = InitRequest.Builder(params.appKey)
                        .withLegacyAdFormats(legacyAdFormats())
                        .withLogLevel(logLevelFor(params))
                        .build()

                    // Both managers are registered on every call that gets past parsing, whether
                    // or not the init later succeeds.
                    IronSource.setISDemandOnlyInterstitialListener(IronSourceInterstitialManager)
                    IronSource.setISDemandOnlyRewardedVideoListener(IronSourceRewardedManager)

                    // wrapCallback hands initSdk a SafeContinuation. The coroutine stays suspended
                    // until onInitSuccess or onInitFailed resumes it with the result.
                    wrapCallback<Either<AdapterLoadError, Unit>> {
                        initSdk(context, request, this@IronSourceInitializer, params, it)
                    }
                }
            }
        }
    }

    /**
     * Parses without touching the SDK. The Boolean is true when an init already succeeded with the
     * same app key, and false when none has succeeded yet.
     */
    fun validateParams(initParams: Map<String, Any>, context: Context): Either<AdapterLoadError, Boolean> =
        when (val paramsResult = IronSourceInitParams.parseParams(context, initParams)) {
            is Either.Error -> error(paramsResult.error)
            is Either.Success -> checkReinitialization(paramsResult.value)
        }

    private fun checkReinitialization(params: IronSourceInitParams): Either<AdapterLoadError, Boolean> =
        when {
            // Example: stored appKey "a" with new "b" gives ReInitialization; stored "a" with new
            // "a" gives success(true); nothing stored gives success(false) whatever the key.
            this.params != null && this.params?.appKey != params.appKey ->
                error(AdapterLoadError.ReInitialization)

            else -> success(this.params != null)
        }

    private fun legacyAdFormats(): List<IronSourceAds.AdFormat> = listOf(
        IronSourceAds.AdFormat.BANNER,
        IronSourceAds.AdFormat.INTERSTITIAL,
        IronSourceAds.AdFormat.REWARDED,
    )

    /**
     * verbose true maps to VERBOSE; false turns SDK logging off with NONE.
     */
    private fun logLevelFor(params: IronSourceInitParams): LogLevel =
        if (params.verbose) LogLevel.VERBOSE else LogLevel.NONE

    private fun applyParams(params: IronSourceInitParams) {
        this.params = params
    }

    companion object {
        /**
         * Lives in the companion, so the initializer instance is passed in explicitly to record
         * params on success.
         */
        private fun initSdk(
            context: Context,
            request: InitRequest,
            initializer: IronSourceInitializer,
            params: IronSourceInitParams,
            continuation: SafeContinuation<Either<AdapterLoadError, Unit>>
        ) {
            IronSourceAds.init(
                context,
                request,
                object : InitListener {
                    override fun onInitSuccess() {
                        XMediatorLogger.info(Category.getIronSourceCategory()) { initSuccessLogMessage() }
                        // Params are stored before resuming, so code running after initialize
                        // returns already sees them.
                        initializer.applyParams(params)
                        continuation.resume(success(Unit))
                    }

                    override fun onInitFailed(error: IronSourceError) {
                        XMediatorLogger.error(Category.getIronSourceCategory()) { initFailedLogMessage(error) }
                        // The SDK error detail is only logged. The caller receives the generic
                        // Initialization error, and params stay unset.
                        continuation.resume(error(AdapterLoadError.Initialization))
                    }
                }
            )
        }

        private fun initSuccessLogMessage(): String = "IronSource SDK init success"

        private fun initFailedLogMessage(error: IronSourceError): String =
            "IronSource SDK init failed: $error"
    }
}
