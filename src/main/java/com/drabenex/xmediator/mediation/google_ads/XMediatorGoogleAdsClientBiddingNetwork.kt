/*
 * Connects the mediation core to Google ads through one object that acts both as a mediation
 * network and as a client-side bidder. Either initialize or isInitialized parses the extras into
 * NetworkSettings and stores them in the settings field, which every later call reads. The three
 * bidder methods need those settings. Each builds a BidRequest and an AdRequest and returns a
 * format-specific ad wrapper bound to the main dispatcher; without settings they fail with
 * AdapterLoadError.Initialization. The three plain adapter methods take a placement id and a
 * wrapper of the matching type from the extras and wrap them in an adapter.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.mediation.google_ads.internal.AdConstants
import com.drabenex.xmediator.mediation.google_ads.internal.AdFormat2
import com.drabenex.xmediator.mediation.google_ads.internal.AdLoadContext
import com.drabenex.xmediator.mediation.google_ads.internal.AdRequest
import com.drabenex.xmediator.mediation.google_ads.internal.AdSessionConfig
import com.drabenex.xmediator.mediation.google_ads.internal.BannerAdWrapper
import com.drabenex.xmediator.mediation.google_ads.internal.BannerAdapter2
import com.drabenex.xmediator.mediation.google_ads.internal.BannerOptions
import com.drabenex.xmediator.mediation.google_ads.internal.BidRequest
import com.drabenex.xmediator.mediation.google_ads.internal.ConsentState
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsInitializer
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsSettings
import com.drabenex.xmediator.mediation.google_ads.internal.InterstitialAdWrapper
import com.drabenex.xmediator.mediation.google_ads.internal.InterstitialAdapter2
import com.drabenex.xmediator.mediation.google_ads.internal.InterstitialOptions
import com.drabenex.xmediator.mediation.google_ads.internal.NetworkSettings
import com.drabenex.xmediator.mediation.google_ads.internal.RewardedAdWrapper
import com.drabenex.xmediator.mediation.google_ads.internal.RewardedAdapter2
import com.drabenex.xmediator.mediation.google_ads.internal.RewardedOptions
import kotlinx.coroutines.Dispatchers
import java.lang.ref.WeakReference

class XMediatorGoogleAdsClientBiddingNetwork : ClientBidderNetwork, MediationNetwork {
    
    /**
     * Null until initialize or isInitialized runs. Every create method reads whichever settings
     * were stored last, so a later call to either method replaces what earlier adapters were built
     * from.
     */
    private var settings: NetworkSettings? = null

    override suspend fun initialize(
        extras: Map<String, Any>,
        context: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        val settings = NetworkSettings.from(context, extras)
        // The settings are stored before the initializer runs. If initialization returns an error,
        // the field stays set, and the bidder methods will still pass their null check.
        this.settings = settings
        // The child-directed flag is applied globally before the SDK is initialized. Each bidder
        // method applies it again from the stored settings.
        GoogleAdsSettings.configure(settings.appConfig.consentState.isChildDirected)

        return GoogleAdsInitializer.initialize(
            context = context,
            appConfig = settings.appConfig,
        )
    }

    override suspend fun isInitialized(
        extras: Map<String, Any>,
        context: Context
    ): Either<AdapterLoadError, Boolean> {
        // The settings are parsed again on every check and replace the stored ones, even when the
        // initializer reports false. The returned flag comes only from the initializer's global
        // state, not from these extras.
        settings = NetworkSettings.from(context, extras)
        return success(GoogleAdsInitializer.initialized)
    }

    // Falls back to the configuration's consent when the network has not been initialized.
    private fun createBidRequest(configuration: BidderConfiguration): BidRequest {
        // The bid slot's bidID becomes the request's placementId.
        val bidder = configuration.bidSlot.bidID

        // Without stored settings, these defaults apply: test mode off, no session id, the sdk
        // name "XMediator" and verbose off.
        val isTestMode = settings?.isTestMode ?: false
        val sessionId = settings?.sessionId
        val consent = settings?.appConfig?.consentState ?: run {
            val consentConfiguration: ConsentConfiguration = configuration.consent
            // In this fallback the fifth ConsentState argument is always false. The other four are
            // copied one-to-one from the bidder configuration's consent.
            ConsentState(
                consentConfiguration.hasUserConsent,
                consentConfiguration.doNotSell,
                consentConfiguration.isChildDirected,
                consentConfiguration.economicArea,
                false
            )
        }
        val sdkName = settings?.sdkName ?: "XMediator"
        val isVerbose = settings?.isVerbose ?: false

        // Apart from the named values, every positional argument is a fixed null or false, and
        // skipGmaInitializer is always true for bids built here.
        return BidRequest(
            placementId = bidder,
            isTestMode = isTestMode,
            null,
            null,
            sessionId = sessionId,
            null,
            null,
            null,
            null,
            consentState = consent,
            sdk = sdkName,
            verbose = isVerbose,
            null,
            skipGmaInitializer = true,
            false,
            false,
            false,
            false,
            false,
            false,
            null,
            null,
            null,
            null
        )
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        extras: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // Both extras must be present with exactly these types. A missing key or a value of
        // another type makes the safe cast yield null, so the method returns RequestFailed(100001)
        // instead of throwing; for example, an InterstitialAdWrapper under "google-ad" fails here.
        val placementId = extras["google-placement-id"] as? String
        val googleAd = extras["google-ad"] as? BannerAdWrapper
        if (placementId != null && googleAd != null) {
            // The sub-network name is optional; null is passed through unchanged.
            val subNetworkName = extras["sub-network-name"] as? String
            // Default options are used only when the flag is true. They are null both when the
            // flag is off and when no settings were ever stored.
            val options = if (settings?.useBannerOptions == true) BannerOptions.DEFAULT else null
            return success(BannerAdapter2(placementId, subNetworkName, googleAd, options))
        }
        return error(AdapterLoadError.RequestFailed(100001))
    }

    override suspend fun createInterstitialAdapter(
        extras: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        val placementId = extras["google-placement-id"] as? String
        val googleAd = extras["google-ad"] as? InterstitialAdWrapper
        if (placementId != null && googleAd != null) {
            val subNetworkName = extras["sub-network-name"] as? String
            val options = if (settings?.useInterstitialOptions == true) InterstitialOptions.DEFAULT else null
            // The interstitial adapter takes the wrapper before the sub-network name, unlike the
            // banner and rewarded adapters, so keep this argument order if the call is edited.
            return success(InterstitialAdapter2(placementId, googleAd, subNetworkName, options))
        }
        return error(AdapterLoadError.RequestFailed(100001))
    }

    override suspend fun createRewardedAdapter(
        extras: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        val placementId = extras["google-placement-id"] as? String
        val googleAd = extras["google-ad"] as? RewardedAdWrapper
        if (placementId != null && googleAd != null) {
            val subNetworkName = extras["sub-network-name"] as? String
            // The ad request is read from the wrapper itself, so the adapter receives the same
            // request the wrapper was built with.
            val adRequest = googleAd.adRequest
            val options = if (settings?.useRewardedOptions == true) RewardedOptions.DEFAULT else null
            return success(RewardedAdapter2(placementId, subNetworkName, googleAd, adRequest, options))
        }
        return error(AdapterLoadError.RequestFailed(100001))
    }

    override suspend fun createBannerBidderAdapter(configuration: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        // The stored settings are captured once as a non-null local. The whole wrapper is built
        // from that snapshot, and the elvis branch covers only the case where nothing was ever
        // stored.
        return settings?.let { settings ->
            GoogleAdsSettings.configure(settings.appConfig.consentState.isChildDirected)
            val bidRequest = createBidRequest(configuration)
            // A single AdRequest with the default id and the bid request's session id is shared by
            // the wrapper and its AdSessionConfig, so both see the same session.
            val adRequest = AdRequest(AdConstants.DEFAULT_ID, null, bidRequest.sessionId, null)

            // The load context carries an empty activity reference, and the format tag is the only
            // thing that separates it from the other two bidder methods.
            val adLoadContext = AdLoadContext(AdFormat2("BAN"), bidRequest, WeakReference(null))
            val options = if (this.settings?.useBannerOptions == true) BannerOptions.DEFAULT else null
            // The wrapper is returned as the BidderAdapter. Its timeout, retry and refresh values
            // come straight from the captured settings.
            success(
                BannerAdWrapper(
                    context = settings.context,
                    bid = configuration.bidSlot,
                    adLoadContext = adLoadContext,
                    bannerSize = configuration.bannerSize,
                    bidRequest = bidRequest,
                    adRequest = adRequest,
                    adSessionConfig = AdSessionConfig(
                        adRequest,
                        bidRequest.isTestMode,
                        settings.sessionTimeout,
                        settings.sessionRetries,
                        settings.sessionRefresh
                    ),
                    dispatcher = Dispatchers.Main,
                    options = options
                )
            )
        } ?: error(AdapterLoadError.Initialization)
    }

    /**
     * A video bid produces a RewardedAdWrapper and uses the rewarded options flag, so video and
     * rewarded bids share one wrapper type.
     */
    override suspend fun createVideoBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        return settings?.let { settings ->
            GoogleAdsSettings.configure(settings.appConfig.consentState.isChildDirected)
            val bidRequest = createBidRequest(configuration)
            val adRequest = AdRequest(AdConstants.DEFAULT_ID, null, bidRequest.sessionId, null)

            val adLoadContext = AdLoadContext(AdFormat2("REW"), bidRequest, WeakReference(null))
            // Unlike the banner path, this flag is read from the captured local rather than from
            // the field.
            val options = if (settings.useRewardedOptions) RewardedOptions.DEFAULT else null

            success(
                RewardedAdWrapper(
                    context = settings.context,
                    bid = configuration.bidSlot,
                    adLoadContext = adLoadContext,
                    adRequest = adRequest,
                    adSessionConfig = AdSessionConfig(
                        adRequest,
                        bidRequest.isTestMode,
                        settings.sessionTimeout,
                        settings.sessionRetries,
                        settings.sessionRefresh
                    ),
                    dispatcher = Dispatchers.Main,
                    options = options
                )
            )
        } ?: error(AdapterLoadError.Initialization)
    }

    /**
     * This method follows the same steps as the other bidder methods but builds an
     * InterstitialAdWrapper, which is the type createInterstitialAdapter expects under
     * "google-ad".
     */
    override suspend fun createInterstitialBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        return settings?.let { settings ->
            GoogleAdsSettings.configure(settings.appConfig.consentState.isChildDirected)
            val bidRequest = createBidRequest(configuration)
            val adRequest = AdRequest(AdConstants.DEFAULT_ID, null, bidRequest.sessionId, null)

            val adLoadContext = AdLoadContext(AdFormat2("ITT"), bidRequest, WeakReference(null))
            // Default options are used only when the captured settings enable interstitial
            // options; otherwise the wrapper receives null.
            val options = if (settings.useInterstitialOptions) InterstitialOptions.DEFAULT else null

            success(
                InterstitialAdWrapper(
                    context = settings.context,
                    bid = configuration.bidSlot,
                    adLoadContext = adLoadContext,
                    adRequest = adRequest,
                    adSessionConfig = AdSessionConfig(
                        adRequest,
                        bidRequest.isTestMode,
                        settings.sessionTimeout,
                        settings.sessionRetries,
                        settings.sessionRefresh
                    ),
                    dispatcher = Dispatchers.Main,
                    options = options
                )
            )
        } ?: error(AdapterLoadError.Initialization)
    }
}
