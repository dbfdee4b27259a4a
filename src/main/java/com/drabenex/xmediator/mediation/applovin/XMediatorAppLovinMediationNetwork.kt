/*
 * Connects the AppLovin adapters to the MediationNetwork contract. Initialization and status
 * checks go through AppLovinAdapterHelper after the params pass checkParams and
 * AppLovinCustomConfig parses them with the mediation name, a fixed version string and the log
 * tag. The three format factories share createAdapter, which validates the params and then passes
 * the zone id read from them to the constructor for that format.
 */
package com.drabenex.xmediator.mediation.applovin

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinAdapterHelper
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinBannerAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinConstants
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInterstitialAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinRewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinZoneId
import android.app.Activity
import android.app.Application
import android.content.Context
import java.lang.ref.WeakReference

class XMediatorAppLovinMediationNetwork : MediationNetwork {

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ) =
        AppLovinAdapterHelper.checkParams(params).flatMap { _ ->
            AppLovinCustomConfig.parse(
                params,
                params["mediation_name"].toString(),
                "13.6.2.5",
                AppLovinConstants.logTag
            ).map { config ->
                AppLovinAdapterHelper.initialize(applicationContext, config)
            }
        }

    /**
     * The helper's result is the answer only when checkParams and the config parse both succeed;
     * any earlier error is returned as it is.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ) =
        AppLovinAdapterHelper.checkParams(params).flatMap { _ ->
            AppLovinAdapterHelper.validateParams(params, applicationContext, AppLovinConstants.logTag)
            // The config is parsed here again rather than shared with initialize, and flatMap is
            // used because AppLovinAdapterHelper.isInitialized returns an Either itself, whereas
            // initialize uses map to make the helper's result the success value.
            AppLovinCustomConfig.parse(
                params,
                params["mediation_name"].toString(),
                "13.6.2.5",
                AppLovinConstants.logTag
            ).flatMap { config -> AppLovinAdapterHelper.isInitialized(applicationContext, config) }
        }

    /**
     * Only the interstitial adapter also receives the Application; the activity weak reference is
     * accepted but not passed to any of the three adapters.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ) = createAdapter(params, application) { zoneId ->
        AppLovinInterstitialAdapter(application, zoneId)
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ) = createAdapter(params, application) { zoneId ->
        AppLovinRewardedAdapter(zoneId)
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ) = createAdapter(params, application) { zoneId ->
        AppLovinBannerAdapter(zoneId, bannerSize)
    }

    /**
     * Inline and generic so each format supplies its own constructor; the lambda runs only if a
     * zone id was found, so callers never see a partly built adapter.
     */
    private inline fun <T> createAdapter(
        params: Map<String, Any>,
        application: Application,
        adapter: (AppLovinZoneId) -> T
    ): Either<AdapterLoadError, T> {
        // Runs before the zone id is read, and its return value does not feed into the Either
        // built below.
        AppLovinAdapterHelper.validateParams(params, application, AppLovinConstants.logTag)
        return parseAdUnitId(params).map(adapter)
    }

    /**
     * For example, {"zone_id" to "abc"} gives success(AppLovinZoneId("abc")), while a map without
     * "zone_id" or with a null value gives InvalidConfiguration.
     */
    private fun parseAdUnitId(
        params: Map<String, Any?>
    ): Either<AdapterLoadError, AppLovinZoneId> = (params["zone_id"] as String?)
        ?.let { AppLovinZoneId(it) }
        ?.success()
        ?: AdapterLoadError.InvalidConfiguration.error()
}
