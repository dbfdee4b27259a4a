/*
 * Builds the SDK's public ad-format objects by hand. Each one gets a fresh event notifier, and
 * that same notifier is also passed to the wrapper factory. Banner and native objects take the
 * notifier and factory directly. Interstitial, rewarded and app-open objects wrap their
 * format-specific wrapper factory in an AutoLoadingAdFactory and pair it with a FullscreenAds
 * built on the decision engine read from DependencyContainer. The event tracker and CMP service
 * are assembled from shared values rather than new ones.
 */
package com.weldedor.android.xmediator.core.di

import com.drabenex.xmediator.core.api.EventTracker
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.cmp.CMPProviderFactory
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.weldedor.android.xmediator.core.api.AppOpenAds
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.NativeAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import com.weldedor.android.xmediator.core.fullscreen.AppOpenFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingAdFactory
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.InterstitialFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.fullscreen.RewardedFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.nativeads.NativeEventNotifier
import com.weldedor.android.xmediator.core.nativeads.NativeWrapperFactory

object DIComponent {

    /**
     * Kotlin lazy runs createUtils once, on the first read of value, in its default synchronized
     * mode, so every CMPProviderService built here shares one AppDispatchers instance.
     */
    val lazyUtils = lazy { createUtils() }
    private fun createUtils(): AppDispatchers = AppDispatchers()

    /**
     * Each call returns a new object with its own notifier, and the factory and the BannerAds
     * report through that one instance.
     */
    fun provideBannerAds(): BannerAds {
        val notifier = BannerEventNotifier()
        val factory = BannerWrapperFactory(eventNotifier = notifier)
        return BannerAds(notifier, factory)
    }

    fun provideEventTracker(): EventTracker {
        return EventTracker(tracker = DependencyContainer.eventTrackerService.value)
    }

    fun provideNativeAds(): NativeAds {
        val notifier = NativeEventNotifier()
        val factory = NativeWrapperFactory(notifier)
        return NativeAds(eventNotifier = notifier, wrapperFactory = factory)
    }

    /**
     * The notifier's type argument binds it to this format's Listener. The decision engine value
     * is read on every call, while the notifier and both factories are new each time.
     */
    fun provideInterstitialAds(): InterstitialAds {
        val notifier = FullscreenEventNotifier<InterstitialAds.Listener>()
        val factory = AutoLoadingAdFactory(InterstitialFullscreenWrapperFactory(notifier))
        return InterstitialAds(
            eventNotifier = notifier,
            interstitialAds = FullscreenAds(
                autoLoadingAdFactory = factory,
                decisionEngine = DependencyContainer.decisionEngine.value
            )
        )
    }

    fun provideRewardedAds(): RewardedAds {
        val notifier = FullscreenEventNotifier<RewardedAds.Listener>()
        val factory = AutoLoadingAdFactory(RewardedFullscreenWrapperFactory(notifier))
        return RewardedAds(
            eventNotifier = notifier,
            fullscreenAds = FullscreenAds(
                autoLoadingAdFactory = factory,
                decisionEngine = DependencyContainer.decisionEngine.value
            )
        )
    }

    fun provideAppOpenAds(): AppOpenAds {
        val notifier = FullscreenEventNotifier<AppOpenAds.Listener>()
        val factory = AutoLoadingAdFactory(AppOpenFullscreenWrapperFactory(notifier))
        return AppOpenAds(
            eventNotifier = notifier,
            appOpenAds = FullscreenAds(
                autoLoadingAdFactory = factory,
                decisionEngine = DependencyContainer.decisionEngine.value
            )
        )
    }

    /**
     * The factory argument is the CMPProviderFactory object itself, not a new instance.
     */
    fun provideCMPProviderService() = CMPProviderService(
        factory = CMPProviderFactory,
        dispatchers = lazyUtils.value,
    )
}
