package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import java.lang.ref.WeakReference

object AdConstants {
    /** The log tag of the Google adapters' requests. */
    const val tag = "NW-GOOGLE-ADS"

    /** The request id a bid-time request carries before an ad answers it. */
    const val DEFAULT_ID = "default"

    /**
     * The one log category shared by the Google adapters.
     */
    val category = Category(tag)
}

/**
 * What identifies one Google ad request in the logs: its tag, ad unit, format and id.
 */
data class AdRequest(
    val tag: String,
    val adUnitId: String?,
    val type: String?,
    val id: String?,
)

/** A Google ad format by its short code ("BAN", "ITT", "REW", "NAT", "APO"). */
@JvmInline
value class AdFormat2(val code: String)

/** What a bidder loads with: the format, the bid request and the activity (none at bid time). */
class AdLoadContext(
    val format: AdFormat2,
    val bidRequest: BidRequest,
    val activity: WeakReference<Activity?>,
)

/**
 * How long a bid-time load may take, how often it is retried and after how long a loaded ad is
 * refreshed (0: never).
 */
class AdSessionConfig(
    val adRequest: AdRequest,
    val isTestMode: Boolean,
    val sessionTimeout: Long,
    val sessionRetries: Int,
    val sessionRefresh: Long,
)

/** Banner options: collapsible banners anchor at the bottom. */
data class BannerOptions(val collapsible: String?) {
    companion object {
        /**
         * By default, collapsible banners anchor at the bottom.
         */
        val DEFAULT = BannerOptions(collapsible = "bottom")
    }
}

/** Full-screen options: immersive mode hides the system bars while the ad shows. */
data class InterstitialOptions(val immersiveMode: Boolean) {
    companion object {
        /**
         * Immersive mode is on unless options say otherwise.
         */
        val DEFAULT = InterstitialOptions(immersiveMode = true)
    }
}

data class RewardedOptions(val immersiveMode: Boolean) {
    companion object {
        val DEFAULT = RewardedOptions(immersiveMode = true)
    }
}

/** The user's consent as the request carries it. */
data class ConsentState(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: EconomicArea?,
    val restrictedDataProcessing: Boolean,
) {
    companion object {
        /**
         * Each flag is taken only when it is a real Boolean; a string such as "true" becomes null.
         * The economic area takes any value by its text. Restricted data processing is true only
         * when do_not_sell is Boolean true, and false when it is absent.
         */
        fun from(params: Map<String, Any?>): ConsentState = ConsentState(
            hasUserConsent = params["com_drabenex_xmediator_has_user_consent"] as? Boolean,
            doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
            isChildDirected = params["com_weldedor_xmediator_is_child_directed"] as? Boolean,
            economicArea = params["com_drabenex_xmediator_economic_area"]?.toString()?.let { EconomicArea(it) },
            restrictedDataProcessing = (params["com_drabenex_xmediator_do_not_sell"] as? Boolean) == true,
        )
    }
}

/** The app's Google settings: its app id. */
class AppSettings(val appId: String?)

/** The app-wide part of a network's settings: app id and consent. */
class AppConfig(val appId: String?, val consentState: ConsentState)

/** The global request configuration a request asks for. */
class RequestConfig(
    val isTestMode: Boolean,
    val isChildDirected: Boolean?,
    val maxAdContentRating: String?,
    val testDeviceIds: List<String>,
    val muteAudio: Boolean,
)

/** The Ad Manager network's init params. */
class GoogleAdsInitParams(
    val settings: AppSettings,
    val verbose: Boolean,
    val consentState: ConsentState,
) {
    companion object {
        /**
         * Verbose is true only for the text "true" in any case; anything else or absent gives
         * false.
         */
        fun parse(params: Map<String, Any?>): GoogleAdsInitParams = GoogleAdsInitParams(
            settings = AppSettings(params["app_id"]?.toString()),
            verbose = params["verbose"]?.toString()?.toBoolean() ?: false,
            consentState = ConsentState.from(params),
        )
    }
}

/** The client-bidding network's settings, from its init params. */
class NetworkSettings(
    val context: Context,
    val appConfig: AppConfig,
    val isTestMode: Boolean,
    val sessionId: String?,
    val sdkName: String,
    val isVerbose: Boolean,
    val useBannerOptions: Boolean,
    val useInterstitialOptions: Boolean,
    val useRewardedOptions: Boolean,
    val sessionTimeout: Long,
    val sessionRetries: Int,
    val sessionRefresh: Long,
) {
    companion object {
        /**
         * The application context is preferred so the settings hold no activity, falling back to
         * the given context when it has none. Each options flag is key presence alone, even with a
         * null value. A missing or unparsable number takes its default; for example, "abc" gives
         * 30000, 1 or 0. A refresh of 0 means never.
         */
        fun from(context: Context, extras: Map<String, Any?>): NetworkSettings = NetworkSettings(
            context = context.applicationContext ?: context,
            appConfig = AppConfig(extras["app_id"]?.toString(), ConsentState.from(extras)),
            isTestMode = extras["test"]?.toString()?.toBoolean() ?: false,
            sessionId = extras["session_id"]?.toString(),
            sdkName = extras["mediation_name"]?.toString() ?: "XMediator",
            isVerbose = extras["verbose"]?.toString()?.toBoolean() ?: false,
            useBannerOptions = extras.containsKey("adapter_google_banner_options"),
            useInterstitialOptions = extras.containsKey("adapter_google_interstitial_options"),
            useRewardedOptions = extras.containsKey("adapter_google_rewarded_options"),
            sessionTimeout = extras["session_timeout"]?.toString()?.toLongOrNull() ?: 30_000L,
            sessionRetries = extras["session_retries"]?.toString()?.toIntOrNull() ?: 1,
            sessionRefresh = extras["session_refresh"]?.toString()?.toLongOrNull() ?: 0L,
        )
    }
}

/**
 * One Google ad request: the placement (bid id or ad unit) and everything the request is built
 * with; the app settings and the global request configuration are derived from it.
 */
data class BidRequest(
    val placementId: String,
    val isTestMode: Boolean,
    val adUnitId: String?,
    val adFormat: String?,
    val sessionId: String?,
    val requestId: String?,
    val appId: String?,
    val contentUrl: String?,
    val keywords: List<String>?,
    val consentState: ConsentState?,
    val sdk: String,
    val verbose: Boolean,
    val maxAdContentRating: String?,
    val skipGmaInitializer: Boolean,
    val useBannerOptions: Boolean,
    val useInterstitialOptions: Boolean,
    val useRewardedOptions: Boolean,
    val useNativeOptions: Boolean,
    val useAppOpenOptions: Boolean,
    val muteAudio: Boolean,
    val testDeviceIds: List<String>?,
    val neighboringContentUrls: List<String>?,
    val publisherProvidedId: String?,
    val extras: Map<String, Any>?,
) {
    /**
     * Built fresh on every read.
     */
    val settings: AppSettings get() = AppSettings(appId)

    /**
     * Missing test device ids become an empty list.
     */
    val config: RequestConfig
        get() = RequestConfig(isTestMode, consentState?.isChildDirected, maxAdContentRating, testDeviceIds.orEmpty(), muteAudio)

    /** The ad unit the ad is loaded from. */
    val loadAdUnitId: String get() = adUnitId ?: placementId

    /**
     * Only keywords and the content URL reach the Google request; the other fields do not.
     */
    fun toGmaRequest(): com.google.android.gms.ads.AdRequest =
        com.google.android.gms.ads.AdRequest.Builder().apply {
            keywords?.forEach { addKeyword(it) }
            contentUrl?.let { setContentUrl(it) }
        }.build()

    companion object {
        // ad_unit_id is required: missing, empty or blank gives InvalidConfiguration. So a parsed
        // request always has an ad unit, loadAdUnitId always equals it, and the placement id
        // defaults to it.
        fun parse(params: Map<String, Any?>): Either<AdapterLoadError, BidRequest> {
            val adUnitId = params["ad_unit_id"]?.toString()
            if (adUnitId.isNullOrBlank()) return error(AdapterLoadError.InvalidConfiguration)
            // The list and map casts check only the container type. Element types are not checked,
            // so a non-string element fails later, where it is read.
            @Suppress("UNCHECKED_CAST")
            return success(
                BidRequest(
                    placementId = params["placement_id"]?.toString() ?: adUnitId,
                    isTestMode = params["test"]?.toString()?.toBoolean() ?: false,
                    adUnitId = adUnitId,
                    adFormat = params["format"]?.toString(),
                    sessionId = params["session_id"]?.toString(),
                    requestId = params["request_id"]?.toString(),
                    appId = params["app_id"]?.toString(),
                    contentUrl = params["content_url"]?.toString(),
                    keywords = (params["keywords"] as? List<String>),
                    consentState = ConsentState.from(params),
                    sdk = params["mediation_name"]?.toString() ?: "XMediator",
                    verbose = params["verbose"]?.toString()?.toBoolean() ?: false,
                    maxAdContentRating = params["max_ad_content_rating"]?.toString(),
                    skipGmaInitializer = false,
                    useBannerOptions = params.containsKey("adapter_google_banner_options"),
                    useInterstitialOptions = params.containsKey("adapter_google_interstitial_options"),
                    useRewardedOptions = params.containsKey("adapter_google_rewarded_options"),
                    useNativeOptions = params.containsKey("adapter_google_native_options"),
                    useAppOpenOptions = params.containsKey("adapter_google_app_open_options"),
                    muteAudio = params["mute_audio"]?.toString()?.toBoolean() ?: false,
                    testDeviceIds = (params["test_device_ids"] as? List<String>),
                    neighboringContentUrls = (params["neighboring_content_urls"] as? List<String>),
                    publisherProvidedId = params["publisher_provided_id"]?.toString(),
                    extras = (params["extras"] as? Map<String, Any>),
                )
            )
        }
    }
}
