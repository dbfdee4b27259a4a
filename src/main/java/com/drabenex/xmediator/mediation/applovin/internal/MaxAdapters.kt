/*
 * Wraps cached MAX full-screen ads into the core's interstitial, rewarded and app-open adapters.
 * Each adapter forwards readiness, loading, showing and destroying to a MaxCachedFullscreenAd. It
 * turns that ad's load result into LoadableListener calls through report. The postbid adapters
 * build their cached ad from an instance's request. The zone-based AppLovin adapters build theirs
 * from the zone id used as the ad unit, with empty maps for the other params. Every adapter here
 * declares itself network-impression aware, because the cached ad reports impressions with revenue
 * when it is displayed.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter

/** The MAX interstitial an adapter shows, from a bid's cached ad or loaded by the adapter. */
class MaxInterstitialAd(val cached: MaxCachedInterstitialAd)

/** The MAX rewarded ad an adapter shows, from a bid's cached ad or loaded by the adapter. */
class MaxRewardedAd(val cached: MaxCachedRewardedAd)

/**
 * On success it passes the MAX ad's creative id and network name; with a null listener the result
 * is dropped.
 */
private fun LoadableListener?.report(result: Either<AdapterLoadError, MaxAd>) {
    when (result) {
        is Either.Success -> this?.onLoaded(AdapterLoadInfo(result.value.creativeId, result.value.networkName))
        is Either.Error -> this?.onFailedToLoad(result.error)
    }
}

open class MaxInterstitialAdapter(private val ad: MaxInterstitialAd) : InterstitialAdapter() {
    override var networkImpressionAware: Boolean = true
    override fun isReady(): Boolean = ad.cached.isReady
    /**
     * loadListener is read when the result arrives, not when onLoad runs. An ad already loaded and
     * ready answers synchronously inside onLoad.
     */
    override fun onLoad() = ad.cached.load { loadListener.report(it) }
    override fun onShowed(activity: Activity) = ad.cached.show(activity, showListener, null)
    override fun onDestroy() = ad.cached.destroy()
}

open class MaxRewardedAdapter(private val ad: MaxRewardedAd) : RewardedAdapter() {
    override var networkImpressionAware: Boolean = true
    override fun isReady(): Boolean = ad.cached.isReady
    override fun onLoad() = ad.cached.load { loadListener.report(it) }
    /**
     * Only the rewarded adapter passes a reward listener. The interstitial and app-open adapters
     * pass null, so reward events are dropped for them.
     */
    override fun onShowed(activity: Activity) = ad.cached.show(activity, showListener, rewardListener)
    override fun onDestroy() = ad.cached.destroy()
}

/** The MAX postbid adapters: the ad is loaded by the adapter from the instance's request. */
class InterstitialAdapter2(request: MaxInterstitialRequest) :
    MaxInterstitialAdapter(MaxInterstitialAd(MaxCachedInterstitialAd(request)))

class RewardedAdapter2(request: MaxRewardedRequest) :
    MaxRewardedAdapter(MaxRewardedAd(MaxCachedRewardedAd(request)))

/**
 * Keeps its cached ad directly, with no wrapper class like the other two formats.
 */
class AppOpenAdapter2(config: AppOpenAdConfig) : AppOpenAdapter() {
    private val ad = MaxCachedAppOpenAd(config)
    override var networkImpressionAware: Boolean = true
    override fun isReady(): Boolean = ad.isReady
    override fun onLoad() = ad.load { loadListener.report(it) }
    override fun onShowed(activity: Activity) = ad.show(activity, showListener, null)
    override fun onDestroy() = ad.destroy()
}

/** The zone-based AppLovin network's adapters: MAX ads of the zone's ad unit. */
class AppLovinInterstitialAdapter(application: android.app.Application, zoneId: AppLovinZoneId) :
    MaxInterstitialAdapter(
        MaxInterstitialAd(
            MaxCachedInterstitialAd(
                MaxInterstitialRequest(zoneId.value, AppLovinConstants.logTag, emptyMap(), true, emptyMap())
            )
        )
    )

/**
 * Built the same way as the zone-based interstitial above, from the zone id alone.
 */
class AppLovinRewardedAdapter(zoneId: AppLovinZoneId) :
    MaxRewardedAdapter(
        MaxRewardedAd(
            MaxCachedRewardedAd(
                MaxRewardedRequest(zoneId.value, AppLovinConstants.logTag, emptyMap(), true, emptyMap())
            )
        )
    )
