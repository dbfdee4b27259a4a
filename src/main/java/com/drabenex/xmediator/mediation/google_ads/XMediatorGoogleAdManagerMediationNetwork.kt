/*
 * Connects the Google ad SDK to the mediation layer by turning parameter maps into shared settings
 * and adapters. Initialization writes the app id into GoogleAdsSettings and then defers to
 * GoogleAdsInitializer, whose initialized flag answers isInitialized. Each of the five create
 * methods follows one chain: BidRequest.parse, then on success a side effect that writes the app
 * id and config into GoogleAdsSettings, then map to build an AdRequest and the format's adapter.
 * Because GoogleAdsSettings is shared, the most recent successful parse decides the settings in
 * effect.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.core.onSuccess
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.google_ads.internal.AdConstants
import com.drabenex.xmediator.mediation.google_ads.internal.AdRequest
import com.drabenex.xmediator.mediation.google_ads.internal.BidRequest
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsInitParams
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsInitializer
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsSettings
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAppOpenAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleBannerAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleInterstitialAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleNativeAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleRewardedAdapter
import java.lang.ref.WeakReference

internal class XMediatorGoogleAdManagerMediationNetwork() :
    MediationNetwork {

    override suspend fun initialize(
        parameters: Map<String, Any>,
        applicationContext: Context,
        sdkWeakRef: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        // This parse yields the params directly rather than an Either, so initialize has no
        // parse-error branch; any error comes from GoogleAdsInitializer.
        val initParams = GoogleAdsInitParams.parse(parameters)
        // The app id is stored before the initializer runs, so it is already set when
        // initialization starts.
        GoogleAdsSettings.setAppId(initParams.settings.appId)
        return GoogleAdsInitializer.initialize(
            applicationContext = applicationContext,
            initParams = initParams
        )
    }

    override suspend fun isInitialized(
        parameters: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Parameters are ignored and the result is always a success; only the Boolean carries the
        // state.
        return success(GoogleAdsInitializer.initialized)
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        parameters: Map<String, Any>,
        applicationContext: Application,
        xMediatorBannerAdapter: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        BidRequest.parse(parameters)
            .onSuccess { request ->
                GoogleAdsSettings.setAppId(request.settings.appId)
                // onSuccess runs only for a parsed request, so a parse error leaves
                // GoogleAdsSettings untouched and passes through map unchanged as the result.
                GoogleAdsSettings.apply(request.config, applicationContext)
            }
            .map { request ->
                val adRequest = AdRequest(
                    tag = AdConstants.tag,
                    adUnitId = request.adUnitId,
                    type = request.adFormat,
                    id = request.requestId
                )
                // The adapter receives two request objects: the parsed BidRequest as adRequest,
                // and as extras the AdRequest built above with the shared tag plus the unit id,
                // format and request id. The banner is the only format that also gets bannerSize.
                GoogleBannerAdapter(
                    size = bannerSize,
                    adRequest = request,
                    applicationContext = applicationContext,
                    extras = adRequest,
                    waterfallProviderRef = xMediatorBannerAdapter
                )
            }

    override suspend fun createInterstitialAdapter(
        parameters: Map<String, Any>,
        applicationContext: Application,
        xMediatorFullscreenAdapter: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> =
        BidRequest.parse(parameters)
            .onSuccess { request ->
                GoogleAdsSettings.setAppId(request.settings.appId)
                // App id and config are rewritten on each creation, so the adapter created last
                // decides the shared settings.
                GoogleAdsSettings.apply(request.config, applicationContext)
            }
            .map { request ->
                val adRequest = AdRequest(
                    tag = AdConstants.tag,
                    adUnitId = request.adUnitId,
                    type = request.adFormat,
                    id = request.requestId
                )
                // Built like the banner but without a size; the WeakReference is passed on as
                // waterfallProviderRef.
                GoogleInterstitialAdapter(
                    adRequest = request,
                    applicationContext = applicationContext,
                    extras = adRequest,
                    waterfallProviderRef = xMediatorFullscreenAdapter
                )
            }

    override suspend fun createRewardedAdapter(
        parameters: Map<String, Any>,
        applicationContext: Application,
        xMediatorBidRewardedAdapter: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        BidRequest.parse(parameters)
            .onSuccess { request ->
                GoogleAdsSettings.setAppId(request.settings.appId)
                // onSuccess runs before map, so the settings are in place before the adapter is
                // constructed.
                GoogleAdsSettings.apply(request.config, applicationContext)
            }
            .map { request ->
                val adRequest = AdRequest(
                    tag = AdConstants.tag,
                    adUnitId = request.adUnitId,
                    type = request.adFormat,
                    id = request.requestId
                )
                // extras repeats the parsed request's adUnitId, adFormat and requestId under the
                // AdConstants tag; no field is checked here, so the values are whatever
                // BidRequest.parse produced.
                GoogleRewardedAdapter(
                    adRequest = request,
                    applicationContext = applicationContext,
                    extras = adRequest,
                    waterfallProviderRef = xMediatorBidRewardedAdapter
                )
            }


    override suspend fun createNativeAdapter(
        parameters: Map<String, Any>,
        applicationContext: Application,
        adapterProtocol: WeakReference<Activity>
    ): Either<AdapterLoadError, NativeAdapter> =
        BidRequest.parse(parameters)
            .onSuccess { request ->
                GoogleAdsSettings.setAppId(request.settings.appId)
                // A failing parse returns its error here too, with no native adapter and no change
                // to the settings.
                GoogleAdsSettings.apply(request.config, applicationContext)
            }
            .map { request ->
                val adRequest = AdRequest(
                    tag = AdConstants.tag,
                    adUnitId = request.adUnitId,
                    type = request.adFormat,
                    id = request.requestId
                )
                // Native adapters get the same constructor arguments as the interstitial and
                // rewarded ones.
                GoogleNativeAdapter(
                    adRequest = request,
                    applicationContext = applicationContext,
                    extras = adRequest,
                    waterfallProviderRef = adapterProtocol
                )
            }

    override suspend fun createAppOpenAdapter(
        parameters: Map<String, Any>,
        applicationContext: Application,
        adapterProtocol: WeakReference<Activity>
    ): Either<AdapterLoadError, AppOpenAdapter> =
        BidRequest.parse(parameters)
            .onSuccess { request ->
                GoogleAdsSettings.setAppId(request.settings.appId)
                // App-open creation also replaces the app id and config left by any earlier
                // creation of another format.
                GoogleAdsSettings.apply(request.config, applicationContext)
            }
            .map { request ->
                val adRequest = AdRequest(
                    tag = AdConstants.tag,
                    adUnitId = request.adUnitId,
                    type = request.adFormat,
                    id = request.requestId
                )
                // adapterProtocol is passed through unchanged as waterfallProviderRef, as in
                // createNativeAdapter.
                GoogleAppOpenAdapter(
                    adRequest = request,
                    applicationContext = applicationContext,
                    extras = adRequest,
                    waterfallProviderRef = adapterProtocol
                )
            }
}
