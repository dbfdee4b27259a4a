/*
 * Defines what a mediated ad network provides: it extends InitializableNetwork and creates
 * adapters for interstitial, rewarded, banner, app-open and native ads. Each factory is a suspend
 * function returning an Either whose error side is AdapterLoadError and whose value side is the
 * adapter. Each default body forwards its arguments, plus this network, to
 * MediationNetworkDefaults and returns that result unchanged. An implementation therefore
 * overrides only the formats it creates differently.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference

interface MediationNetwork : InitializableNetwork {
    /**
     * The activity arrives only as a WeakReference, so its get() may return null once the activity
     * is collected, while the application is passed as a plain reference.
     */
    suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        return MediationNetworkDefaults.createInterstitialAdapter(
            this, params, application, activityWeakReference
        )
    }

    suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        return MediationNetworkDefaults.createRewardedAdapter(
            this,
            params,
            application,
            activityWeakReference
        )
    }

    /**
     * Banner creation is the only factory that takes a size, which it forwards to the default
     * along with the arguments the other formats share.
     */
    suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        return MediationNetworkDefaults.createBannerAdapter(
            this,
            bannerSize,
            params,
            application,
            activityWeakReference
        )
    }


    suspend fun createAppOpenAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, AppOpenAdapter> {
        return MediationNetworkDefaults.createAppOpenAdapter(
            this, params, application, activityWeakReference
        )
    }

    /**
     * Every format takes the same untyped params map. Nothing in this interface reads its keys;
     * only the default or an override interprets them.
     */
    suspend fun createNativeAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, NativeAdapter> {
        return MediationNetworkDefaults.createNativeAdapter(
            this, params, application, activityWeakReference
        )
    }

}
