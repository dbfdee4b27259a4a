/*
 * Serves as a mediation network and as a client-side bidder. The bidder methods build MaxCached*
 * ads around a request holding the bid id and wrap them in a MaxBidResult. Later, the matching
 * create*Adapter method expects that cached ad type under params["cached_ad"] and wraps it in a
 * Max*Ad and adapter. State is shared through the companion object and MaxFeatureFlags: initialize
 * or isInitialized must set applicationContext before createBannerBidderAdapter can fall back on
 * it, and activityReference is replaced on initialize and on each create*Adapter call.
 */
package com.drabenex.xmediator.mediation.applovin

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinAdapterHelper
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinConstants
import com.drabenex.xmediator.mediation.applovin.internal.MaxBannerAd
import com.drabenex.xmediator.mediation.applovin.internal.MaxBannerAdapter
import com.drabenex.xmediator.mediation.applovin.internal.MaxBannerRequest
import com.drabenex.xmediator.mediation.applovin.internal.MaxBidResult
import com.drabenex.xmediator.mediation.applovin.internal.MaxCachedBannerAd
import com.drabenex.xmediator.mediation.applovin.internal.MaxCachedInterstitialAd
import com.drabenex.xmediator.mediation.applovin.internal.MaxCachedRewardedAd
import com.drabenex.xmediator.mediation.applovin.internal.MaxFeatureFlags
import com.drabenex.xmediator.mediation.applovin.internal.MaxInterstitialAd
import com.drabenex.xmediator.mediation.applovin.internal.MaxInterstitialAdapter
import com.drabenex.xmediator.mediation.applovin.internal.MaxInterstitialRequest
import com.drabenex.xmediator.mediation.applovin.internal.MaxRewardedAd
import com.drabenex.xmediator.mediation.applovin.internal.MaxRewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.MaxRewardedRequest
import com.drabenex.xmediator.mediation.applovin.internal.MaxSdkSettings
import android.app.Activity
import android.app.Application
import android.content.Context
import java.lang.ref.WeakReference

class XMediatorMaxMediationNetwork : ClientBidderNetwork, MediationNetwork {

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ) = run {
        // Set before any params check, so the context is stored even when checkParams fails.
        XMediatorMaxMediationNetwork.applicationContext = applicationContext
        // Parsed once and reused twice: for MaxSdkSettings below and for the helper's initialize
        // at the end.
        val customConfig = AppLovinCustomConfig.parseMax(params)
        // Applied even when the params check below fails
        customConfig.map { config -> MaxSdkSettings.configure(applicationContext, config) }
        // The flags and activityReference change only when checkParams succeeds; a failed check
        // leaves the values from earlier calls in place.
        AppLovinAdapterHelper.checkParams(params).flatMap {
            XMediatorLogger.debug(logTag) { "initialize XMediatorMaxMediationNetwork" }
            activityReference = activity
            // Only the presence of each key matters, never its value:
            // "adapter_max_log_html_disabled" mapped to false still turns maxLogHtmlEnabled off.
            // Keys ending in "_disabled" clear a flag that defaults to true, and the rest set a
            // flag that defaults to false.
            MaxFeatureFlags.maxCreativeJson = params.containsKey("adapter_max_creative_json")
            MaxFeatureFlags.maxLogHtmlEnabled = !params.containsKey("adapter_max_log_html_disabled")
            MaxFeatureFlags.maxLogJsonEnabled = !params.containsKey("adapter_max_log_json_disabled")
            MaxFeatureFlags.maxSchedulePollEnabled = params.containsKey("adapter_max_schedule_poll_enabled")
            MaxFeatureFlags.maxSkipDuplicateInject = !params.containsKey("adapter_max_skip_duplicate_inject_disabled")
            MaxFeatureFlags.maxFixBannerDestroy = !params.containsKey("adapter_max_fix_banner_destroy_disabled")
            MaxFeatureFlags.maxEventParamsAsString = params.containsKey("adapter_max_event_params_as_string")
            // In debug mode this stays false whether or not the key is present.
            MaxFeatureFlags.maxInvalidAdValidation =
                !AppLovinAdapterHelper.isDebugMode() && !params.containsKey("adapter_max_invalid_ad_validation_disabled")
            // If parseMax failed, its error is returned and the helper is not called.
            customConfig.map { config ->
                AppLovinAdapterHelper.initialize(applicationContext.resolveContext(), config)
            }
        }
    }

    /**
     * Sets the same MaxFeatureFlags from the same keys as initialize but leaves activityReference
     * and MaxSdkSettings untouched.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ) = run {
        XMediatorMaxMediationNetwork.applicationContext = applicationContext
        AppLovinAdapterHelper.checkParams(params).flatMap { _ ->
            MaxFeatureFlags.maxCreativeJson = params.containsKey("adapter_max_creative_json")
            MaxFeatureFlags.maxLogHtmlEnabled = !params.containsKey("adapter_max_log_html_disabled")
            MaxFeatureFlags.maxLogJsonEnabled = !params.containsKey("adapter_max_log_json_disabled")
            MaxFeatureFlags.maxSchedulePollEnabled = params.containsKey("adapter_max_schedule_poll_enabled")
            MaxFeatureFlags.maxSkipDuplicateInject = !params.containsKey("adapter_max_skip_duplicate_inject_disabled")
            MaxFeatureFlags.maxFixBannerDestroy = !params.containsKey("adapter_max_fix_banner_destroy_disabled")
            MaxFeatureFlags.maxEventParamsAsString = params.containsKey("adapter_max_event_params_as_string")
            MaxFeatureFlags.maxInvalidAdValidation =
                !AppLovinAdapterHelper.isDebugMode() && !params.containsKey("adapter_max_invalid_ad_validation_disabled")
            // Its return value is not chained; only the parse and the helper decide the result.
            AppLovinAdapterHelper.validateParams(params, applicationContext.resolveContext(), logTag)
            // The config is parsed again here, and flatMap merges the helper's own Either.
            AppLovinCustomConfig.parseMax(params)
                .flatMap { config -> AppLovinAdapterHelper.isInitialized(applicationContext, config) }
        }
    }

    /**
     * Loads nothing itself: params["cached_ad"] must hold a MaxCachedInterstitialAd, the type that
     * createInterstitialBidderAdapter builds, and a missing value or one of another type (safe
     * cast) gives InvalidConfiguration.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ) = run {
        // Stored for resolveContext and for later banner bid requests that need an Activity.
        activityReference = activityWeakReference
        AppLovinAdapterHelper.validateParams(params, application.resolveContext(), logTag)
        ((params["cached_ad"] as? MaxCachedInterstitialAd)
            ?.let { cached -> MaxInterstitialAd(cached) }
            ?.success()
            ?: AdapterLoadError.InvalidConfiguration.error())
            .map { cached -> MaxInterstitialAdapter(cached) }
    }

    /**
     * Always succeeds: the bid id comes from the bid slot, and the enabled flag is read from
     * AppLovinCustomConfig when the call is made.
     */
    override suspend fun createInterstitialBidderAdapter(
        configuration: BidderConfiguration
    ) = run {
        XMediatorLogger.debug(logTag) { "createInterstitialBidderAdapter" }
        MaxCachedInterstitialAd(
            MaxInterstitialRequest(
                configuration.bidSlot.bidID,
                logTag,
                emptyMap(),
                AppLovinCustomConfig.maxInterstitialEnabled,
                emptyMap()
            )
        ).let { cached ->
            MaxBidResult(cached, configuration.bidSlot)
        }.success()
    }

    /**
     * Follows the same cached-ad pattern as the interstitial path, but with MaxCachedRewardedAd.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ) = run {
        activityReference = activityWeakReference
        AppLovinAdapterHelper.validateParams(params, application.resolveContext(), logTag)
        ((params["cached_ad"] as? MaxCachedRewardedAd)
            ?.let { cached -> MaxRewardedAd(cached) }
            ?.success()
            ?: AdapterLoadError.InvalidConfiguration.error())
            .map { rewardedAd -> MaxRewardedAdapter(rewardedAd) }
    }

    /**
     * Rewarded counterpart of createInterstitialBidderAdapter, built from
     * AppLovinCustomConfig.maxRewardedEnabled.
     */
    override suspend fun createVideoBidderAdapter(
        configuration: BidderConfiguration
    ) = run {
        XMediatorLogger.debug(logTag) { "createVideoBidderAdapter" }
        MaxCachedRewardedAd(
            MaxRewardedRequest(
                configuration.bidSlot.bidID,
                logTag,
                emptyMap(),
                AppLovinCustomConfig.maxRewardedEnabled,
                emptyMap()
            )
        ).let { cached ->
            MaxBidResult(cached, configuration.bidSlot)
        }.success()
    }

    /**
     * Delegates to the interface's default behaviour.
     */
    override suspend fun createAppOpenAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ) = super.createAppOpenAdapter(params, application, activityWeakReference)

    /**
     * Follows the same cached-ad pattern, with MaxCachedBannerAd wrapped into a MaxBannerAdapter.
     */
    override suspend fun createBannerAdapter(
        size: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ) = run {
        activityReference = activityWeakReference
        AppLovinAdapterHelper.validateParams(params, application.resolveContext(), logTag)
        ((params["cached_ad"] as? MaxCachedBannerAd)
            ?.let { cached -> MaxBannerAd(cached) }
            ?.success()
            ?: AdapterLoadError.InvalidConfiguration.error())
            .map { cached -> MaxBannerAdapter(cached) }
    }

    /**
     * The context passed is the Activity still held by activityReference, or else
     * applicationContext; if neither initialize nor isInitialized has run and no Activity is held,
     * reading the lateinit property throws UninitializedPropertyAccessException.
     */
    override suspend fun createBannerBidderAdapter(
        configuration: BannerBidderConfiguration
    ) = MaxCachedBannerAd(
        MaxBannerRequest(
            configuration.bidSlot.bidID,
            null,
            configuration.bannerSize,
            logTag,
            emptyMap(),
            false,
            true,
            AppLovinCustomConfig.maxBannerEnabled,
            activityReference?.get() ?: applicationContext,
            emptyMap()
        )
    ).let { MaxBidResult(it, configuration.bidSlot) }.success()

    override suspend fun createNativeAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ) = super.createNativeAdapter(params, application, activityWeakReference)

    /**
     * Prefers a live Activity over the receiver: after the Activity is collected or if no
     * reference is set, the given context is returned.
     */
    private fun Context.resolveContext(): Context = activityReference?.get() ?: this

    companion object {

        val logTag: Category = AppLovinConstants.maxLogTag

        /**
         * Companion state, so it is shared by every instance; the WeakReference lets the Activity
         * be collected, after which get() returns null.
         */
        var activityReference: WeakReference<Activity>? = null

        /**
         * Assigned at the start of initialize and isInitialized.
         */
        lateinit var applicationContext: Context
    }
}
