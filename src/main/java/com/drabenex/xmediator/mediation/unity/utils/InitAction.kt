/*
 * Initializes the Unity Ads SDK as a suspending call that yields success or an Initialization
 * error. initialize bridges the callback-based SDK through wrapCallback, runInitialization starts
 * the SDK with the game id and test flag and then sets debug mode from the verbose flag, and the
 * listener built by initializationListener resumes the continuation from whichever SDK callback
 * fires.
 */
package com.drabenex.xmediator.mediation.unity.utils

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.unity.UnityInitParams
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds

@Suppress("OPT_IN_USAGE")
internal class InitAction {

    suspend fun initialize(context: Context, params: UnityInitParams): Either<AdapterLoadError, Unit> = wrapCallback { continuation ->
        runInitialization(context, params, this, continuation)
    }

    private fun runInitialization(
        context: Context,
        params: UnityInitParams,
        action: InitAction,
        continuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        // The listener is bound to this call's continuation, so the result comes only from the SDK
        // reporting completion or failure.
        UnityAds.initialize(
            context, params.gameId, params.isTest, action.initializationListener(continuation)
        )
        // Debug mode is set right after initialize is called, without waiting for the listener.
        UnityAds.setDebugMode(params.isVerbose)
    }

    private fun initializationListener(continuation: SafeContinuation<Either<AdapterLoadError, Unit>>): IUnityAdsInitializationListener {
        return object : IUnityAdsInitializationListener {
            override fun onInitializationComplete() {
                XMediatorLogger.info(Category.category) { this.completionMessage() }
                continuation.resume(success(Unit))
            }

            override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String) {
                XMediatorLogger.error(Category.category) { this.failureMessage(error, message) }
                // The SDK's error kind and message reach only the log; callers get the generic
                // Initialization error.
                continuation.resume(error(AdapterLoadError.Initialization))
            }

            private fun failureMessage(
                err: UnityAds.UnityAdsInitializationError?,
                errMessage: String?
            ): String = "initialization failed with error $err -> $errMessage"

            private fun completionMessage() = "initialization complete"
        }
    }
}
