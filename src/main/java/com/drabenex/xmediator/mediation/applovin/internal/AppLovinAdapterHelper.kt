/*
 * Shares what the AppLovin networks need from the one AppLovin SDK instance: params checks,
 * passing consent flags to AppLovinPrivacySettings, and starting the SDK. start sets verbose
 * logging and builds the init configuration from the SDK key and mediation name. Only when the
 * SDK's init callback fires does it record the config in initializedConfig. isInitialized then
 * compares later configs' SDK keys against that record. initialize suspends until that callback,
 * initializeAsync does not wait, and the MaxConfig overload skips starting once a config is
 * recorded. trackEvent and updateUserId forward to the SDK instance of the given activity.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.applovin.AppLovinCustomConfig
import com.drabenex.xmediator.mediation.applovin.MaxConfig

/**
 * What the AppLovin networks share: params checks, consent, and starting the one AppLovin SDK
 * instance of the process (with one SDK key).
 */
object AppLovinAdapterHelper {

    /**
     * Volatile, so the value written in the init callback is seen by readers on other threads. It
     * stays null until the first start completes, so each initialize called before then starts the
     * SDK again.
     */
    @Volatile
    private var initializedConfig: AppLovinCustomConfig? = null

    /**
     * The SDK key is the only required param; a missing or blank "sdk_key" gives
     * InvalidConfiguration.
     */
    fun checkParams(params: Map<String, Any?>): Either<AdapterLoadError, Unit> =
        if (params["sdk_key"]?.toString().isNullOrBlank()) error(AdapterLoadError.InvalidConfiguration)
        else success(Unit)

    fun validateParams(params: Map<String, Any?>): Either<AdapterLoadError, Unit> = checkParams(params)

    /**
     * Also hands the request's consent flags to the SDK.
     */
    fun validateParams(params: Map<String, Any?>, context: Context, logTag: Category): Either<AdapterLoadError, Unit> {
        (params["com_drabenex_xmediator_has_user_consent"] as? Boolean)?.let {
            // Only a value that is a real Boolean is applied. A string such as "true" is ignored
            // and the SDK setting is left as it was.
            XMediatorLogger.debug(logTag) { "Setting setHasUserConsent with value: $it" }
            AppLovinPrivacySettings.setHasUserConsent(it, context)
        }
        (params["com_drabenex_xmediator_do_not_sell"] as? Boolean)?.let {
            AppLovinPrivacySettings.setDoNotSell(it, context)
        }
        // The consent flags above are applied before this check, so they reach the SDK even when
        // the params turn out invalid.
        return validateParams(params).also { result ->
            if (result is Either.Error) XMediatorLogger.warning(logTag) { "Invalid params: $params" }
        }
    }

    fun configure(params: Map<String, Any?>, context: Context, logTag: Category) = validateParams(params, context, logTag)

    /**
     * Answers the core's test mode, not any AppLovin setting.
     */
    fun isDebugMode(): Boolean = DependencyContainer.testMode

    /** Starts the SDK and waits until it is initialized. */
    suspend fun initialize(context: Context, config: AppLovinCustomConfig) {
        // Resumes only from start's init callback, which runs after initializedConfig has been
        // set.
        wrapCallback<Unit> { continuation ->
            start(context, config) { continuation.resume(Unit) }
        }
    }

    /** The MAX postbid network's start: starts the SDK unless it was started, then answers as isInitialized. */
    suspend fun initialize(context: Context, config: MaxConfig): Either<AdapterLoadError, Boolean> {
        // The cast picks the suspending overload above rather than recursing into this one. Once
        // any config is recorded, a different SDK key is not restarted; isInitialized reports it
        // as ReInitialization instead.
        if (initializedConfig == null) initialize(context, config as AppLovinCustomConfig)
        return isInitialized(context, config)
    }

    /** Starts the SDK without waiting for it. */
    fun initializeAsync(context: Context, config: AppLovinCustomConfig) {
        start(context, config) {}
    }

    /**
     * False before the SDK was started; a different SDK key than the one it was started with is a
     * re-initialization.
     */
    fun isInitialized(context: Context, config: AppLovinCustomConfig): Either<AdapterLoadError, Boolean> {
        val current = initializedConfig
        // Example: if the SDK was started with key A, asking with key B gives ReInitialization,
        // while asking with key A gives Success holding the SDK's own isInitialized flag.
        return if (current != null && current.sdkKey != config.sdkKey) error(AdapterLoadError.ReInitialization)
        else success(current != null && AppLovinSdk.getInstance(context).isInitialized)
    }

    fun trackEvent(event: AppEvent, activity: Activity) {
        // Each property value is turned into a string via toString, and an event without
        // properties sends an empty map.
        val parameters = event.properties?.getAll()?.mapValues { it.value.toString() } ?: emptyMap()
        AppLovinSdk.getInstance(activity).eventService.trackEvent(event.name, parameters)
    }

    fun updateUserId(activity: Activity, userId: String) {
        AppLovinSdk.getInstance(activity).settings.setUserIdentifier(userId)
    }

    private fun start(context: Context, config: AppLovinCustomConfig, onInitialized: () -> Unit) {
        val sdk = AppLovinSdk.getInstance(context)
        sdk.settings.setVerboseLogging(config.verbose)
        val configuration = AppLovinSdkInitializationConfiguration.builder(config.sdkKey)
            .setMediationProvider(config.mediationName)
            .build()
        // The config is recorded before the caller is notified, so the key check in isInitialized
        // already sees it when initialize returns.
        sdk.initialize(configuration) {
            XMediatorLogger.debug(config.logTag) { "AppLovin SDK initialized (${config.mediationName} ${config.adapterVersion})" }
            initializedConfig = config
            onInitialized()
        }
    }
}
