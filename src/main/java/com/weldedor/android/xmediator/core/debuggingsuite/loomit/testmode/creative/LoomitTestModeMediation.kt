/*
 * Simulates a mediation network for test mode: it fakes SDK initialization and builds test
 * adapters for each ad format. initialize reads its settings from the params map, can fail on
 * request, waits the configured time and then sets the initialized flag that isInitialized
 * reports. Each create call narrows params to a string map, parses it with TestLoadParams, and
 * either wraps the parsed values in a test banner, native, full-screen or app-open adapter or
 * returns the parse error unchanged. Adapter creation never reads the initialized flag, so it does
 * not need initialize to have run first.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.fullscreen.TestAppOpenAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.fullscreen.TestFullScreenAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.inline.TestBannerAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.inline.TestNativeAdapter
import kotlinx.coroutines.delay
import java.lang.ref.WeakReference

internal class LoomitTestModeMediation : MediationNetwork {
    /**
     * Only a successful initialize sets this, and nothing here sets it back to false, so a later
     * failed initialize keeps an earlier true.
     */
    private var initialized = false

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>?
    ): Either<AdapterLoadError, Unit> {
        // A parse error ends initialize at once, before any delay, and leaves the flag as it was.
        val initParams = when (val result = TestInitParams.createFrom(params)) {
            is Either.Error -> return error(result.error)
            is Either.Success -> result.value
        }

        // A requested failure returns before the delay, so it is reported at once rather than
        // after init_time.
        if (initParams.initFailed) return error(AdapterLoadError.Initialization)

        // Simulates the configured initialization time
        delay(initParams.initTime)

        // While delay is suspended, isInitialized still answers false; a zero or negative
        // init_time makes delay return at once.
        initialized = true
        return success(Unit)
    }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Ignores params and context and answers from the flag alone.
        return success(initialized)
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // Banner is the only format whose adapter also receives the requested size.
        return when (val result = TestLoadParams.createFrom(loadParams(params))) {
            is Either.Error -> error(result.error)
            is Either.Success -> success(TestBannerAdapter(result.value, application, bannerSize))
        }
    }

    override suspend fun createNativeAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, NativeAdapter> {
        return when (val result = TestLoadParams.createFrom(loadParams(params))) {
            is Either.Error -> error(result.error)
            is Either.Success -> success(TestNativeAdapter(result.value, application))
        }
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        return when (val result = TestLoadParams.createFrom(loadParams(params))) {
            is Either.Error -> error(result.error)
            is Either.Success -> success(TestFullScreenAdapter(result.value, application, AdType.INTERSTITIAL))
        }
    }

    override suspend fun createAppOpenAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, AppOpenAdapter> {
        // App open uses its own adapter class, unlike interstitial and rewarded.
        return when (val result = TestLoadParams.createFrom(loadParams(params))) {
            is Either.Error -> error(result.error)
            is Either.Success -> success(TestAppOpenAdapter(result.value, application, AdType.APP_OPEN))
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        // Interstitial and rewarded share TestFullScreenAdapter and differ only by the AdType
        // passed in.
        return when (val result = TestLoadParams.createFrom(loadParams(params))) {
            is Either.Error -> error(result.error)
            is Either.Success -> success(TestFullScreenAdapter(result.value, application, AdType.REWARDED))
        }
    }

    /**
     * Generic types are erased at runtime, so this cast accepts any Map and does not check that
     * its values are strings.
     */
    @Suppress("UNCHECKED_CAST")
    private fun loadParams(params: Map<String, Any>): Map<String, String> =
        params as? Map<String, String> ?: emptyMap()
}
