/*
 * Connects the mediation core to AppLovin MAX: it sets up the SDK and builds one adapter per ad
 * format. Initialization reads the MAX config from the params and applies it to the SDK settings,
 * then checks the params and sets the global feature flags. After that it starts SDK
 * initialization. Each create method stores the host activity and configures the helper. It then
 * turns the params into bid params and builds a format-specific config, which includes any pending
 * APS postbid response for the bid. Event tracking, user-id updates and context resolution all use
 * one activity reference, held in the companion and shared by every instance.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.app.Application
import android.content.Context
import com.applovin.mediation.MaxAdFormat
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.mediation.ConfigurableMediationNetwork
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterBannerSizeResolver
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterConfiguration
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterEventTracker
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.AdParamsParser
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinAdapterHelper
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinConstants
import com.drabenex.xmediator.mediation.applovin.internal.AppOpenAdConfig
import com.drabenex.xmediator.mediation.applovin.internal.AppOpenAdapter2
import com.drabenex.xmediator.mediation.applovin.internal.BannerAdConfig
import com.drabenex.xmediator.mediation.applovin.internal.BannerAdapter2
import com.drabenex.xmediator.mediation.applovin.internal.BidParams
import com.drabenex.xmediator.mediation.applovin.internal.InterstitialAdapter2
import com.drabenex.xmediator.mediation.applovin.internal.InterstitialAdapterConfig
import com.drabenex.xmediator.mediation.applovin.internal.MaxFeatureFlags
import com.drabenex.xmediator.mediation.applovin.internal.MaxRewardedRequest
import com.drabenex.xmediator.mediation.applovin.internal.MaxSdkSettings
import com.drabenex.xmediator.mediation.applovin.internal.NativeAdapter2
import com.drabenex.xmediator.mediation.applovin.internal.RewardedAdapter2
import com.drabenex.xmediator.mediation.applovin.max.aps.MaxMediationAPS
import java.lang.ref.WeakReference

class XMediatorMaxPostbidMediationNetwork : ConfigurableMediationNetwork, MediationNetwork, MediationAdapterEventTracker, MediationAdapterBannerSizeResolver {

    companion object {
        private val TAG = AppLovinConstants.TAG
        /**
         * Shared by all instances and overwritten by initialize and every create call, so the most
         * recent caller's activity wins. Being weak, it can turn empty once the activity is
         * collected.
         */
        private var activityReference: WeakReference<Activity>? = null

        /**
         * Prefers the stored activity while it is still alive and otherwise falls back to the
         * given context, which is usually the application context.
         */
        private fun resolveContext(context: Context): Context = activityReference?.get() ?: context
    }

    /**
     * Returns the first failure in order: parameter validation first, then config parsing. The SDK
     * settings are applied before either check, while the activity, the flags and SDK start are
     * set only after validation passes.
     */
    private suspend fun initializeInternal(
        params: Map<String, Any?>,
        mainContext: Context,
        weakReference: WeakReference<Activity>?,
    ): Either<AdapterLoadError, Unit> {

        // The parsed config is applied right away; a parse error is only reported after parameter validation.
        val configResult = MaxConfig.ConfigParser.parse(params)
        configResult.map { config ->
            MaxSdkSettings.applyConfig(mainContext, config)
        }

        // If validation fails, the lambda never runs: the activity reference, the feature flags
        // and SDK start all stay as they were.
        return AppLovinAdapterHelper.validateParams(params).flatMap {
            activityReference = weakReference

            // Only whether each key is present is checked, never its value. So
            // "adapter_max_creative_json" mapped to false still turns the flag on, and any
            // "_disabled" key turns its flag off.
            MaxFeatureFlags.creativeJsonEnabled = params.containsKey("adapter_max_creative_json")
            MaxFeatureFlags.logHtmlEnabled = !params.containsKey("adapter_max_log_html_disabled")
            MaxFeatureFlags.logJsonEnabled = !params.containsKey("adapter_max_log_json_disabled")
            MaxFeatureFlags.schedulePollEnabled = params.containsKey("adapter_max_schedule_poll_enabled")
            MaxFeatureFlags.skipDuplicateInjectEnabled = !params.containsKey("adapter_max_skip_duplicate_inject_disabled")
            MaxFeatureFlags.fixBannerDestroyEnabled = !params.containsKey("adapter_max_fix_banner_destroy_disabled")
            MaxFeatureFlags.eventParamsAsString = params.containsKey("adapter_max_event_params_as_string")
            // In debug mode invalid-ad validation stays off whatever the params say; otherwise it
            // is on unless the disable key is present.
            MaxFeatureFlags.invalidAdValidationEnabled = !AppLovinAdapterHelper.isDebugMode() &&
                !params.containsKey("adapter_max_invalid_ad_validation_disabled")

            // A parse failure from the earlier step becomes the result here. On success, init
            // starts with the activity-or-application context from resolveContext.
            configResult.map { config ->
                val context = resolveContext(mainContext)
                AppLovinAdapterHelper.initializeAsync(context, config)
            }
        }
    }

    // Pops the pending APS postbid response for the bid's response id, if any.
    private fun getPostbidResponse(params: BidParams): Map<String, Any> {
        // With no response id, or no stored response for that id, the config gets an empty map
        // rather than null.
        val keyId = params.responseId ?: return emptyMap()
        val postBid = MaxMediationAPS.popResponseFor(keyId) ?: return emptyMap()
        // The stored response is turned into a map with a single entry.
        return mapOf(postBid)
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?,
    ): Either<AdapterLoadError, Unit> = initializeInternal(params, applicationContext, activity)

    /**
     * Sets the same flags as initialize and configures the helper. It then returns the helper's
     * init result, which runs only if validation and config parsing both succeed.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> =
        AppLovinAdapterHelper.validateParams(params).flatMap {
            MaxFeatureFlags.creativeJsonEnabled = params.containsKey("adapter_max_creative_json")
            MaxFeatureFlags.logHtmlEnabled = !params.containsKey("adapter_max_log_html_disabled")
            MaxFeatureFlags.logJsonEnabled = !params.containsKey("adapter_max_log_json_disabled")
            MaxFeatureFlags.schedulePollEnabled = params.containsKey("adapter_max_schedule_poll_enabled")
            MaxFeatureFlags.skipDuplicateInjectEnabled = !params.containsKey("adapter_max_skip_duplicate_inject_disabled")
            MaxFeatureFlags.fixBannerDestroyEnabled = !params.containsKey("adapter_max_fix_banner_destroy_disabled")
            MaxFeatureFlags.eventParamsAsString = params.containsKey("adapter_max_event_params_as_string")
            MaxFeatureFlags.invalidAdValidationEnabled = !AppLovinAdapterHelper.isDebugMode() &&
                !params.containsKey("adapter_max_invalid_ad_validation_disabled")

            // Uses the resolved context, so a live activity is preferred here, while the
            // initialize call below gets the plain application context.
            AppLovinAdapterHelper.configure(params, resolveContext(applicationContext), TAG)

            MaxConfig.ConfigParser.parse(params).flatMap { config ->
                AppLovinAdapterHelper.initialize(applicationContext, config)
            }
        }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // Each create method stores its activity before resolving, so the helper is configured
        // with this activity if it is still alive.
        activityReference = activity
        val context = resolveContext(application)
        AppLovinAdapterHelper.configure(params, context, TAG)

        // If parsing fails, this lambda never runs, so getPostbidResponse is not called and the
        // response stays stored for the id.
        return AdParamsParser.parse(params).map { bidParams ->
            BannerAdConfig(
                bidParams.adUnitId,
                bidParams.placement,
                bannerSize,
                TAG,
                getPostbidResponse(bidParams),
                bidParams.adaptive,
                bidParams.autoRefresh,
                MaxConfig.bannerEnabled,
                application,
                bidParams.extras,
            )
        }.map {
            BannerAdapter2(it)
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        activityReference = activity
        val context = resolveContext(application)
        AppLovinAdapterHelper.configure(params, context, TAG)

        // Follows the banner pattern. The enable switch comes from MaxConfig.interstitialEnabled,
        // and the adapter is built only when parsing succeeds.
        return AdParamsParser.parse(params).map { bidParams ->
            InterstitialAdapterConfig(bidParams.adUnitId, TAG, getPostbidResponse(bidParams), MaxConfig.interstitialEnabled, bidParams.extras)
        }.map {
            InterstitialAdapter2(it)
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        activityReference = activity
        val context = resolveContext(application)
        AppLovinAdapterHelper.configure(params, context, TAG)

        // The request object is built only after the params parse, which is also when the postbid
        // response for this bid is fetched.
        return AdParamsParser.parse(params).map { bidParams ->
            MaxRewardedRequest(bidParams.adUnitId, TAG, getPostbidResponse(bidParams), MaxConfig.rewardedEnabled, bidParams.extras)
        }.map {
            RewardedAdapter2(it)
        }
    }

    override suspend fun createAppOpenAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, AppOpenAdapter> {
        activityReference = activity
        val context = resolveContext(application)
        AppLovinAdapterHelper.configure(params, context, TAG)

        // Same flow as the other full-screen formats, with MaxConfig.appOpenEnabled as the enable
        // switch.
        return AdParamsParser.parse(params).map { bidParams ->
            AppOpenAdConfig(bidParams.adUnitId, TAG, getPostbidResponse(bidParams), MaxConfig.appOpenEnabled, bidParams.extras)
        }.map {
            AppOpenAdapter2(it)
        }
    }

    override suspend fun createNativeAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, NativeAdapter> {
        activityReference = activity
        val context = resolveContext(application)
        AppLovinAdapterHelper.configure(params, context, TAG)

        // Unlike the other formats, native gets no postbid response and no separate config object:
        // the adapter is built straight from the parsed params.
        return AdParamsParser.parse(params).map { bidParams ->
            NativeAdapter2(bidParams.adUnitId, resolveContext(application), TAG, MaxConfig.nativeEnabled, bidParams.extras)
        }
    }

    override fun trackEvent(event: AppEvent) {
        // Events need a live activity. If the reference was never set or the activity was
        // collected, the event is only logged and dropped.
        val activity = activityReference?.get()
        if (activity != null) {
            AppLovinAdapterHelper.trackEvent(event, activity)
        } else {
            XMediatorLogger.warning(TAG) { "Skipping app event tracking because no context is available for event: ${event.name}" }
        }
    }

    override fun calculateAdaptiveHeight(
        context: Context,
        screenWidthDp: Int,
        maxWidthDp: Int?,
    ): Int {
        // Without a maximum width, MAX works out the adaptive size from the context alone;
        // otherwise it uses the given width in dp.
        val adaptiveHeight = if (maxWidthDp == null) {
            MaxAdFormat.BANNER.getAdaptiveSize(context).height
        } else {
            MaxAdFormat.BANNER.getAdaptiveSize(maxWidthDp, context).height
        }
        // screenWidthDp plays no part in the result and appears only in this log line.
        XMediatorLogger.info(TAG) { "calculateAdaptiveHeight: maxWidthDp=$maxWidthDp, screenWidthDp=$screenWidthDp, height=$adaptiveHeight" }
        return adaptiveHeight
    }

    override fun update(configuration: MediationAdapterConfiguration) {
        XMediatorLogger.debug(TAG) { "$this update configuration: $configuration" }

        // Only an updated user id is passed on. A null or empty value, or no live activity, leaves
        // the SDK's user id unchanged.
        if (configuration.userId is MediationAdapterProperty.Updated<String>) {
            val userId = (configuration.userId as MediationAdapterProperty.Updated<String?>).value

            if (!userId.isNullOrEmpty()) {
                activityReference?.get()?.let { AppLovinAdapterHelper.updateUserId(it, userId) }
            }
        }
    }
}
