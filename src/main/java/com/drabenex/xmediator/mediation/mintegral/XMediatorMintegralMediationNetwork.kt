/*
 * Connects the Mintegral SDK to the mediation layer. It initializes the SDK from parsed params,
 * applies consent and COPPA settings, and builds interstitial, banner and rewarded adapters, plus
 * a server-bidder adapter that supplies a bidder token. initialize runs initMintegral, which
 * applies consent on Dispatchers.Default and then calls sdk.init on the main thread. The init
 * listener resumes the suspended initialize call through wrapCallback. On success it stores the
 * params in singleInit, starts a token fetch and sets the initialized flag, which isInitialized
 * checks before consulting singleInit. Each adapter creation parses MintegralLoadParams and
 * reapplies COPPA status.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.adapters.CustomAdapterFactory
import com.drabenex.xmediator.mediation.mintegral.utils.BidderTokenProviderCache
import com.drabenex.xmediator.mediation.mintegral.utils.mintegralCategory
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import com.mbridge.msdk.system.MBridgeSDKImpl
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class XMediatorMintegralMediationNetwork : MediationNetwork, ServerBidderNetwork {

    /**
     * Shared by interstitial and rewarded creation: the boolean passed to create is false for
     * interstitial and true for rewarded.
     */
    private val adapterFactory = CustomAdapterFactory()
    private val singleInit = SingleInit()
    /**
     * Written only by the init listener, true after onInitSuccess and false after onInitFail;
     * while it is false, isInitialized returns an Initialization error.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Receives the application context during init and supplies the bidder token to both the
     * post-init prefetch and every server-bidder request.
     */
    private val bidderTokenProviderCache = BidderTokenProviderCache()
    /**
     * SupervisorJob keeps one failed token fetch from cancelling later launches in this scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override suspend fun initialize(
        params: Map<String, Any>, context: Context, activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        // Invalid params short-circuit in flatMap and return their error without touching the SDK;
        // otherwise the coroutine suspends on the main dispatcher until the init listener calls
        // resume.
        return MintegralInitParams.from(
            params
        ).flatMap { initParams ->
            withContext(Dispatchers.Main) {
                // wrapCallback turns the listener callback into a suspension; resume receives the
                // Either built in onInitSuccess or onInitFail.
                wrapCallback { continuation ->
                    initMintegral(initParams, context) { continuation.resume(this) }
                }
            }
        }
    }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> = when {
        // Even when the flag is set, the params are parsed again and passed to singleInit, so its
        // result, not the flag alone, decides the answer.
        !initialized.get() -> error(AdapterLoadError.Initialization)
        else -> MintegralInitParams.from(params).flatMap { singleInit.initialize(it) }
    }

    /**
     * The three server-bidder factories return the same kind of adapter; the ad format changes
     * neither the token nor the payload.
     */
    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(createServerBidderAdapter())
    }

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(createServerBidderAdapter())
    }

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(createServerBidderAdapter())
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // COPPA status is set before the adapter is built, using the consent from these params; a
        // null isChildDirected leaves the SDK setting unchanged.
        return MintegralLoadParams.from(params).map { loadParams ->
            applyCoppaConsent(application.applicationContext, MBridgeSDKFactory.getMBridgeSDK(), loadParams.consent)
            MintegralInterstitialAdapter(
                loadParams, activityWeakReference, adapterFactory.create(loadParams, false)
            )
        }
    }

    override suspend fun createAppOpenAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, AppOpenAdapter> {
        // Delegates to the interface default instead of building a Mintegral adapter here.
        return super.createAppOpenAdapter(params, application, activityWeakReference)
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        return MintegralLoadParams.from(params).map { loadParams ->
            applyCoppaConsent(application.applicationContext, MBridgeSDKFactory.getMBridgeSDK(), loadParams.consent)
            // Unlike the interstitial and rewarded paths, banner adapters get no adapterFactory
            // product, only the banner size.
            MintegralBannerAdapter(
                loadParams, activityWeakReference, bannerSize
            )
        }
    }

    override suspend fun createNativeAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, NativeAdapter> {
        // Delegates to the interface default, as for app open.
        return super.createNativeAdapter(params, application, activityWeakReference)
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        return MintegralLoadParams.from(params).map { loadParams ->
            applyCoppaConsent(application.applicationContext, MBridgeSDKFactory.getMBridgeSDK(), loadParams.consent)
            MintegralRewardedAdapter(
                loadParams, activityWeakReference, adapterFactory.create(loadParams, true)
            )
        }
    }

    private fun initMintegral(
        params: MintegralInitParams, context: Context, resume: Either<AdapterLoadError, Unit>.() -> Unit
    ) {
        // Set first, so the cache holds the context before onInitSuccess launches its token fetch.
        bidderTokenProviderCache.setApplicationContext(context)
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        // The configuration map is read on the calling thread, before the hop to
        // Dispatchers.Default.
        val configurationMap = sdk.getMBConfigurationMap(params.appId, params.appKey)
        // Consent settings are applied off the main thread, the SDK itself is initialized on it
        CoroutineScope(Dispatchers.Default).launch {
            applyInitSettings(context, sdk, params)
            // This nested launch starts only after applyInitSettings returns, so consent and
            // do-not-track are set before sdk.init. Neither scope here is tied to coroutineScope.
            CoroutineScope(Dispatchers.Main).launch {
                initSdk(sdk, configurationMap, context, params, resume)
            }
        }
    }

    private fun initSdk(
        sdk: MBridgeSDKImpl,
        configurationMap: MutableMap<String, String>,
        context: Context,
        params: MintegralInitParams,
        resume: Either<AdapterLoadError, Unit>.() -> Unit
    ) {
        sdk.init(configurationMap, context.applicationContext, object : SDKInitStatusListener {
            override fun onInitSuccess() {
                // COPPA is applied again once init succeeds, in addition to the per-adapter calls.
                applyCoppaConsent(context, sdk, params.consent)
                coroutineScope.launch { bidderTokenProviderCache.fetchBidderToken() }
                // singleInit receives the params before the suspended initialize resumes, so a
                // caller continuing from it finds them stored.
                singleInit.setInitParams(params)
                success(Unit).resume()
                initialized.set(true)
                XMediatorLogger.debug(Category.mintegralCategory) { fetchInitSuccessMessage(sdk, context) }
            }

            override fun onInitFail(msg: String) {
                XMediatorLogger.error(Category.mintegralCategory) { fetchInitFailMessage(msg) }
                // The failure always resumes the caller with Initialization; msg reaches only the
                // log.
                error(AdapterLoadError.Initialization).resume()
                initialized.set(false)
            }
        })
    }

    private fun applyInitSettings(
        applicationContext: Context, sdk: MBridgeSDKImpl, initParams: MintegralInitParams
    ) {
        applyConsentStatus(sdk, applicationContext)
        // A null doNotSell leaves do-not-track untouched; a non-null value is passed straight
        // through.
        initParams.consent.doNotSell?.let { sdk.setDoNotTrackStatus(it) }
    }

    private fun applyCoppaConsent(applicationContext: Context, sdk: MBridgeSDKImpl, consent: Consent) {
        consent.isChildDirected?.let { isChildDirected ->
            sdk.setCoppaStatus(applicationContext, isChildDirected)
        }
    }

    private fun applyConsentStatus(sdk: MBridgeSDKImpl, applicationContext: Context) {
        // The consent status here is set from the context alone; initParams.consent is not passed
        // to this call.
        sdk.setConsentStatus(applicationContext)
        XMediatorLogger.debug(Category.mintegralCategory) { fetchConsentLogMessage() }
    }

    private fun createServerBidderAdapter() = object : ServerBidderAdapter {
        override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
            // Each call asks the cache again; a null token becomes an Initialization error instead
            // of a response without buyer_uid.
            val bidderToken = bidderTokenProviderCache.fetchBidderToken()
            return if (bidderToken != null) {
                success(
                    ServerBidderAdapterResponse(
                        mapOf(
                            "buyer_uid" to bidderToken, "sdk_version" to "MAL_17.1.61"
                        )
                    )
                )
            } else {
                error(AdapterLoadError.Initialization)
            }
        }
    }

    private fun fetchConsentLogMessage() = "Setting setHasUserConsent with CMP"

    /**
     * The message is built inside the debug lambda in onInitSuccess, after COPPA has been applied,
     * so it reports the consent status read at that point.
     */
    private fun fetchInitSuccessMessage(sdk: MBridgeSDKImpl, context: Context) =
        "Init: Success with consent status : ${sdk.getConsentStatus(context)}"

    private fun fetchInitFailMessage(msg: String) = "Init: $msg"
}
