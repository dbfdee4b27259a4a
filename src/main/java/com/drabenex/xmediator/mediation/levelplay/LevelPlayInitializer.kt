/*
 * Initializes the LevelPlay SDK from a map of adapter params and reports the outcome as an Either
 * instead of through a listener. initWithParams parses the params and initLevelPlay runs the
 * IronSource init check. The setup steps then run in order, and LevelPlay.init is bridged into a
 * suspend call through wrapCallback and a SafeContinuation. The object keeps one piece of shared
 * state, appKey. It is written only when init succeeds, and checkReInitialization reads it to
 * refuse a second init with a different key.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMapSuspend
import com.drabenex.xmediator.core.domain.core.mapSuspend
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker
import com.drabenex.xmediator.mediation.levelplay.utils.AdapterDisabler
import com.drabenex.xmediator.mediation.levelplay.utils.LevelPlayConsentUtils
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import java.lang.ref.WeakReference

object LevelPlayInitializer {

    /**
     * Stays null until an init succeeds, so null means no successful init yet in this process.
     */
    private var appKey: String? = null

    /**
     * When parsing fails, its error is returned and no SDK call is made.
     */
    suspend fun initWithParams(
        adapterParams: Map<String, Any?>,
        activityRef: WeakReference<Activity?>,
        context: Context,
    ): Either<AdapterLoadError, Unit> = LevelPlayInitParams.fromParams(adapterParams).flatMapSuspend {
        initLevelPlay(it, activityRef, context)
    }

    // Fails when the SDK was already initialized with another app key; otherwise tells whether it is initialized.
    internal fun checkReInitialization(initParams: LevelPlayInitParams): Either<AdapterLoadError, Boolean> {
        // Holds the stored key only when it differs from the requested one. Stored "A" with
        // requested "B" gives ReInitialization, stored "A" with requested "A" gives success(true),
        // and nothing stored gives success(false).
        val error = appKey?.let { if (it != initParams.appKey) it else null }

        return if (error != null) {
            AdapterLoadError.ReInitialization.error()
        } else {
            (appKey != null).success()
        }
    }

    private suspend fun initLevelPlay(
        params: LevelPlayInitParams,
        activityRef: WeakReference<Activity?>,
        context: Context,
    ): Either<AdapterLoadError, Unit> = IronSourceSdkInitChecker.checkInit(LevelPlayInitializer::class.java).flatMapSuspend {
        XMediatorLogger.info(debugCategory) { initializingMessage(params) }
        // Must run before validateIntegrationIfEnabled, which reads the debug toggle set here.
        LevelPlayToggles.configure(params, context)
        LevelPlayConsentUtils.applyConsent(params.consent)
        LevelPlayImpressionDataHandler.register()
        validateIntegrationIfEnabled(context)
        // The resulting Either comes from the listener callback, so the segment step below waits
        // for the SDK to finish.
        initializeSdkSuspend(
            context = context,
            params = params,
            activityRef = activityRef,
        )
    }.mapSuspend {
        // Runs only when init succeeded, and applies the custom properties as a segment once the
        // SDK is ready.
        LevelPlaySegmentSetter.updateSegment(params.userCustomProperties)
    }

    /**
     * Integration validation and the test-suite metadata are applied only in debug mode.
     */
    private fun validateIntegrationIfEnabled(context: Context) {
        if (LevelPlayToggles.isDebugEnabled) {
            LevelPlay.validateIntegration(context)
            LevelPlay.setMetaData("is_test_suite", "enable")
        }
    }

    /**
     * Suspends until the init listener resumes the continuation with success or an Initialization
     * error.
     */
    private suspend fun initializeSdkSuspend(
        context: Context,
        params: LevelPlayInitParams,
        activityRef: WeakReference<Activity?>
    ): Either<AdapterLoadError, Unit> = wrapCallback { continuation ->
        initializeSdkCallback(
            params = params,
            activityRef = activityRef,
            context = context,
            continuation = continuation,
        )
    }

    private fun initializeSdkCallback(
        params: LevelPlayInitParams,
        activityRef: WeakReference<Activity?>,
        context: Context,
        continuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        // Adapters must be disabled before LevelPlay.init is called.
        disableAdaptersIfNeeded(params)
        // Prefers the Activity, and falls back to the given context when the weak reference has
        // been cleared.
        val activity = activityRef.get()
        initializeSdk(
            context = activity ?: context,
            appKey = params.appKey,
            userId = params.userId,
            continuation = continuation,
        )
    }

    private fun disableAdaptersIfNeeded(params: LevelPlayInitParams) {
        // Both the permission flag and a non-null list are required; either one alone does
        // nothing.
        if (params.adaptersCanBeDisabled && params.adaptersDisabled != null) {
            XMediatorLogger.debug(Category.getCategory()) { disablingAdaptersMessage(params) }
            AdapterDisabler.disableAdapters(params.adaptersDisabled)
        }
    }

    private fun initializeSdk(
        context: Context,
        appKey: String,
        userId: String?,
        continuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        val sdk = LevelPlayInitRequest.Builder(appKey)
        // A non-null userId is set both as the dynamic user id and on the init request.
        userId?.let {
            LevelPlay.setDynamicUserId(userId)
            sdk.withUserId(userId)
        }
        LevelPlay.init(
            context,
            sdk.build(),
            object : LevelPlayInitListener {
                override fun onInitFailed(error: LevelPlayInitError) {
                    XMediatorLogger.error(Category.getCategory()) { failureMessage(error) }
                    // appKey is left untouched on failure, so a later attempt with another key is
                    // not rejected as a re-initialization.
                    continuation.resume(AdapterLoadError.Initialization.error())
                }

                override fun onInitSuccess(configuration: LevelPlayConfiguration) {
                    // The key is stored before resuming, so code that continues after the suspend
                    // already sees it.
                    LevelPlayInitializer.appKey = appKey
                    XMediatorLogger.info(Category.getCategory()) { successMessage(appKey) }
                    continuation.resume(Unit.success())
                }

                private fun successMessage(appKey: String?) =
                    "LevelPlay SDK initialized with appKey: $appKey"

                private fun failureMessage(error: LevelPlayInitError?) =
                    "LevelPlay SDK failed to initialize: $error"
            },
        )
    }

    /**
     * Changes only the dynamic user id and does not re-run initialization.
     */
    fun setUserId(userId: String) {
        XMediatorLogger.debug(debugCategory) { updateUserIdMessage(userId) }
        LevelPlay.setDynamicUserId(userId)
    }

    private fun disablingAdaptersMessage(params: LevelPlayInitParams) =
        "disabling adapters: ${params.adaptersDisabled}"

    private fun initializingMessage(params: LevelPlayInitParams) =
        "Initializing SDK with params: $params"

    private fun updateUserIdMessage(userId: String) = "Updating user id to: $userId"
}
