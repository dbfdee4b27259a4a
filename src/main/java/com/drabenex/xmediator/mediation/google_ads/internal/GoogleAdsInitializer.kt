/*
 * Starts Google Mobile Ads through two entry points, each of which first pushes one global setting
 * into GoogleAdsSettings and then runs the shared start step. That step suspends until the SDK's
 * init callback and then sets the flag that later calls check.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Starts Google Mobile Ads once per process (on the main thread, as it requires) and remembers that
 * it did.
 */
object GoogleAdsInitializer {
    /**
     * Volatile because it is written in the main-thread callback and read by callers on any
     * thread.
     */
    @Volatile
    var initialized: Boolean = false
        private set

    suspend fun initialize(applicationContext: Context, initParams: GoogleAdsInitParams): Either<AdapterLoadError, Unit> {
        GoogleAdsSettings.configure(initParams.consentState.isChildDirected)
        return start(applicationContext)
    }

    /**
     * A null or blank app id keeps the one stored before.
     */
    suspend fun initialize(context: Context, appConfig: AppConfig): Either<AdapterLoadError, Unit> {
        GoogleAdsSettings.setAppId(appConfig.appId)
        return start(context)
    }

    private suspend fun start(context: Context): Either<AdapterLoadError, Unit> {
        // Already started: returns at once, with no switch to the main thread.
        if (initialized) return success(Unit)
        return withContext(Dispatchers.Main) {
            wrapCallback { continuation ->
                MobileAds.initialize(context) { status ->
                    XMediatorLogger.debug(AdConstants.category) { "MobileAds initialized: ${status.adapterStatusMap}" }
                    initialized = true
                    continuation.resume(success(Unit))
                }
            }
        }
    }
}
