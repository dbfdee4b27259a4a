/*
 * Fallback adapter factories, one per ad format. Each ignores all of its arguments and returns the
 * error side of Either holding NotSupportedError, so a caller gets a load failure and no adapter
 * object is ever built. The methods share no state and need no call order. Only the banner variant
 * also takes a BannerSize, which it ignores like the rest. Because NotSupportedError extends
 * AdapterLoadError, the result fits each method's Either<AdapterLoadError, …> return type.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.NotSupportedError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference

/**
 * What a [MediationNetwork] answers for a format it does not override: not supported.
 */
internal object MediationNetworkDefaults {

    /**
     * The application and the weak activity reference are never read, so passing a cleared
     * reference still yields NotSupportedError.
     */
    fun createInterstitialAdapter(
        network: MediationNetwork,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> = NotSupportedError.error()

    /**
     * Same answer as the interstitial case, typed for RewardedAdapter.
     */
    fun createRewardedAdapter(
        network: MediationNetwork,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> = NotSupportedError.error()

    /**
     * The requested banner size makes no difference: every size gets NotSupportedError.
     */
    fun createBannerAdapter(
        network: MediationNetwork,
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> = NotSupportedError.error()

    /**
     * App open requests always fail with NotSupportedError.
     */
    fun createAppOpenAdapter(
        network: MediationNetwork,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, AppOpenAdapter> = NotSupportedError.error()

    /**
     * Native requests always fail with NotSupportedError.
     */
    fun createNativeAdapter(
        network: MediationNetwork,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, NativeAdapter> = NotSupportedError.error()
}
