/*
 * Connects the Moloco SDK to the mediation core. initialize parses MolocoInitParams, stores the
 * context and starts the SDK, and wrapCallback turns the SDK callback into a suspend result.
 * Banner, interstitial and rewarded adapters are built from parsed MolocoLoadParams. Every
 * server-bidder adapter fetches a Moloco bid token and returns it as buyer_uid. Token requests
 * depend on state set by initialize: the stored context, and the MolocoAdapter.mediationInfo
 * assigned there. Consent reaches MolocoPrivacy after a successful init and again whenever
 * isInitialized finds the SDK running.
 */
package com.drabenex.xmediator.mediation.moloco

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
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.moloco.adapter.mediation.MolocoBannerAdapter
import com.drabenex.xmediator.mediation.moloco.adapter.mediation.MolocoInterstitialAdapter
import com.drabenex.xmediator.mediation.moloco.adapter.mediation.MolocoRewardedAdapter
import com.drabenex.xmediator.mediation.moloco.entities.Consent
import com.drabenex.xmediator.mediation.moloco.entities.MolocoAdapter
import com.drabenex.xmediator.mediation.moloco.entities.MolocoInitParams
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.drabenex.xmediator.mediation.moloco.utils.loggerCategory
import com.moloco.sdk.publisher.Initialization
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoInitStatus
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import java.lang.ref.WeakReference

internal class XMediatorMolocoMediationNetwork :
    MediationNetwork,
    ServerBidderNetwork {

    /**
     * Set only by initialize and null until then; while it is null, token requests fail with
     * MISSING_ACTIVITY.
     */
    private var context: Context? = null

    override suspend fun initialize(initParams: Map<String, Any>, contextProvider: Context, currentActivity: WeakReference<Activity>?): Either<AdapterLoadError, Unit> {
        // A parse error returns at once, before the context is stored or the SDK is touched.
        val params = when (val result = MolocoInitParams.parse(initParams)) {
            is Either.Error -> return error(result.error)
            is Either.Success -> result.value
        }
        // Stored before the SDK call, so it stays set even when Moloco initialization then fails.
        context = contextProvider
        return initializeMoloco(contextProvider, params)
    }

    override suspend fun isInitialized(
        initParams: Map<String, Any>,
        contextProvider: Context
    ): Either<AdapterLoadError, Boolean> {
        // Reads the SDK's own state; initParams serve only to re-apply consent, so updated consent
        // reaches Moloco without a new initialize.
        val isInitialized = Moloco.isInitialized()
        if (isInitialized) {
            applyConsent(Consent.parse(initParams))
        }
        return success(isInitialized)
    }

    /**
     * Parse failures are returned as they are; on success the adapter gets the parsed params, the
     * requested size and the weak activity reference.
     */
    override suspend fun createBannerAdapter(size: BannerSize, parameters: Map<String, Any>, contextProvider: Application, currentActivity: WeakReference<Activity>): Either<AdapterLoadError, MolocoBannerAdapter> {
        return when (val result = MolocoLoadParams.parse(parameters)) {
            is Either.Error -> error(result.error)
            is Either.Success -> success(MolocoBannerAdapter(result.value, size, currentActivity))
        }
    }

    override suspend fun createInterstitialAdapter(
        parameters: Map<String, Any>,
        contextProvider: Application,
        currentActivity: WeakReference<Activity>
    ): Either<AdapterLoadError, MolocoInterstitialAdapter> {
        return when (val result = MolocoLoadParams.parse(parameters)) {
            is Either.Error -> error(result.error)
            is Either.Success -> success(MolocoInterstitialAdapter(result.value, currentActivity))
        }
    }

    override suspend fun createRewardedAdapter(parameters: Map<String, Any>, contextProvider: Application, currentActivity: WeakReference<Activity>): Either<AdapterLoadError, MolocoRewardedAdapter> {
        return when (val result = MolocoLoadParams.parse(parameters)) {
            is Either.Error -> error(result.error)
            is Either.Success -> success(MolocoRewardedAdapter(result.value, currentActivity))
        }
    }

    /**
     * Banner, video and interstitial each get a fresh, identical token adapter, since the token
     * request below takes no ad format.
     */
    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(createServerBidderAdapter())
    }

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(createServerBidderAdapter())
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(createServerBidderAdapter())
    }

    private fun createServerBidderAdapter(): ServerBidderAdapter {
        return object : ServerBidderAdapter {
            /**
             * getToken completes the SafeContinuation that wrapCallback passes in, and each of its
             * branches resumes it once.
             */
            override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> = wrapCallback {
                getToken(it)
            }

            /**
             * Reads context at call time, so an adapter created before initialize works once
             * initialize has stored the context.
             */
            private fun getToken(continuation: SafeContinuation<Either<AdapterLoadError, ServerBidderAdapterResponse>>) {
                context?.let { context ->
                    Moloco.getBidToken(MolocoAdapter.mediationInfo, context) { bidToken, type ->
                        if (type == null && bidToken.isNotBlank()) {
                            // A token counts as valid only when Moloco reports no error type and
                            // the token is non-blank; it is sent under the buyer_uid key.
                            val buyerUid = mapOf("buyer_uid" to bidToken)
                            XMediatorLogger.debug(Category.loggerCategory) { "BidToken success: $buyerUid" }
                            continuation.resume(success(ServerBidderAdapterResponse(buyerUid)))
                        } else {
                            XMediatorLogger.error(Category.loggerCategory) { "Invalid bid token or bid request endpoint. Token: $bidToken" }
                            // Moloco's own code is used when type carries one; the fallbacks, -200
                            // for a blank token and -300 otherwise, apply only without it.
                            // Example: type null and bidToken "" gives -200, EMPTY_TOKEN, "Bid
                            // token is empty".
                            var errorCode = type?.errorCode
                            if (errorCode == null) {
                                errorCode = if (bidToken.isBlank()) -200 else -300
                            }
                            val errorCodeName = type?.name ?: if (bidToken.isBlank()) "EMPTY_TOKEN" else "UNKNOWN_ERROR"
                            val errorCodeDescription = type?.description ?: if (bidToken.isBlank()) "Bid token is empty" else "Moloco didn't return specific error"
                            continuation.resume(error(AdapterLoadError.RequestFailed(errorCode, errorCodeName, errorCodeDescription)))
                        }
                    }
                } ?: run {
                    XMediatorLogger.debug(Category.loggerCategory) { "Moloco has not been initialized, context is null" }
                    // No SDK call is made without a context; the error carries only the name
                    // MISSING_ACTIVITY.
                    continuation.resume(error(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY")))
                }
            }
        }
    }

    /**
     * Both branches of the init callback resume the continuation once, which gives this suspend
     * call its result.
     */
    private suspend fun initializeMoloco(context: Context, params: MolocoInitParams): Either<AdapterLoadError, Unit> = wrapCallback {
        // Assigned before Moloco.initialize, so the SDK and later getBidToken calls share the
        // MediationInfo built from the configured name.
        MolocoAdapter.mediationInfo = MediationInfo(params.name)
        Moloco.initialize(
            com.moloco.sdk.publisher.init.MolocoInitParams(context, params.appKey, MolocoAdapter.mediationInfo)
        ) { initStatus: MolocoInitStatus ->
            if (initStatus.initialization == Initialization.SUCCESS) {
                XMediatorLogger.debug(Category.loggerCategory) { "Initialization: success" }
                // Consent is applied only on success; a failed init leaves MolocoPrivacy unchanged
                // here.
                applyConsent(params.consent)
                it.resume(success(Unit))
            } else {
                XMediatorLogger.error(Category.loggerCategory) { "Initialization: error ${initStatus.description}" }
                // Any non-SUCCESS status becomes the generic Initialization error; the SDK's
                // description is only logged.
                it.resume(error(AdapterLoadError.Initialization))
            }
        }
    }

    /**
     * Maps Consent onto Moloco's privacy settings: child-directed becomes age-restricted, user
     * consent becomes GDPR consent, and doNotSell passes straight through.
     */
    private fun applyConsent(params: Consent) {
        MolocoPrivacy.setPrivacy(
            MolocoPrivacy.PrivacySettings(
                isAgeRestrictedUser = params.isChildDirected,
                hasGDPRConsent = params.hasUserConsent,
                doNotSell = params.doNotSell
            )
        )
    }
}
