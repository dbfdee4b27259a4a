/*
 * Wraps one loaded banner adapter and drives its life from being shown to being destroyed. The
 * init block installs an autorefresh load listener on the adapter, and destroy uses the same
 * conditions to decide whether the adapter is kept for reuse or destroyed. start marks the ad
 * ready, reports the load, installs the show listener and starts display and expiration tracking.
 * It then begins impression detection by one of two routes: an ImpressionNotifier, or the
 * ImpressionTracker whose result goes through handleImpressionResult. resetImpressionTracking
 * clears both routes, so each start, and each destroy, leaves no earlier impression state behind.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.useImpressionCallback
import com.drabenex.xmediator.core.domain.banner.AdSpaceUpdatable
import com.drabenex.xmediator.core.domain.banner.AutorefreshLoadListener
import com.drabenex.xmediator.core.domain.banner.AutorefreshMode
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerShowListener
import com.drabenex.xmediator.core.domain.banner.Viewable
import com.drabenex.xmediator.core.domain.banner.setLoadListener
import com.drabenex.xmediator.core.domain.banner.setShowListener
import com.drabenex.xmediator.core.domain.banner.impressiontracking.DefaultImpressionNotifierFactory
import com.drabenex.xmediator.core.domain.banner.impressiontracking.DefaultImpressionTrackerFactory
import com.drabenex.xmediator.core.domain.banner.impressiontracking.FixedWaterfallResultProvider
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionNotifier
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionNotifierFactory
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionNotifierListener
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionResult
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionTrackerFactory
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.tpi.TpiImpressionNotifier
import com.drabenex.xmediator.core.domain.tracking.AdNotifier
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.tracking.NotifierService
import com.drabenex.xmediator.core.domain.tracking.expiration.ExpirationService
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.domain.waterfall.InternalLoadResultFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResultExtensions
import com.drabenex.xmediator.core.domain.waterfall.entities.result.getExternalLoadResult
import com.drabenex.xmediator.core.infrastructure.repositories.ViewabilityConfigurationService
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.mediationKey
import com.drabenex.xmediator.core.utils.networkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Holds one banner adapter together with the waterfall result it came from; adapter is a var, so
 * it can be swapped while the ad is alive.
 */
internal class BannerAd(
    internal val banner: Banner,
    internal var adapter: BannerAdapter,
    private val viewable: Viewable?,
    private val loadResult: WaterfallResultExtensions,
    private val adTypeLogger: AdTypeLogger,
    adNotifierProvider: AdNotifierProvider,
    notifierService: NotifierService,
    impressionTrackerFactory: ImpressionTrackerFactory = DefaultImpressionTrackerFactory(),
    private val viewabilityConfigurationService: ViewabilityConfigurationService,
    private val impressionNotifierFactory: ImpressionNotifierFactory = DefaultImpressionNotifierFactory(
        adTypeLogger,
        viewabilityConfigurationService
    ),
    adLifecycleFactory: AdLifecycleFactory,
    internalLoadResultFactory: InternalLoadResultFactory,
    private val expirationService: ExpirationService,
) {

    /**
     * Created once per BannerAd for the banner's uuid; it may be null, which is why every use goes
     * through a safe call.
     */
    private val impressionTracker = impressionTrackerFactory.create(banner.uuid)

    /**
     * Wraps the fixed loadResult, so every display, impression and show-error notification is
     * attributed to this waterfall result.
     */
    internal val adNotifier = adNotifierProvider.create(FixedWaterfallResultProvider(loadResult), null)

    /**
     * Becomes true in start; isReady exposes it read-only.
     */
    private var ready = false
    val isReady: Boolean
        get() = ready

    /**
     * Set only by initImpressionNotifier, and cleared to null by resetImpressionTracking.
     */
    internal var impressionNotifier: ImpressionNotifier? = null

    init {
        // Both branches attach the same AutorefreshLoadListener; the toggle only picks the
        // condition, either the configured autorefresh mode or a per-network SDK switch.
        if (XMediatorToggles.isNetworkAutorefreshConfigurationEnabled) {
            if (loadResult.autorefreshConfig.mode == AutorefreshMode.Network) {
                AutorefreshLoadListener(
                    banner,
                    adapter,
                    loadResult,
                    adTypeLogger,
                    notifierService,
                    adLifecycleFactory,
                    internalLoadResultFactory
                ).also { adapter.setLoadListener(it) }
            }
        } else {
            if (XMediatorToggles.autorefreshNetworkSdkEnabled(loadResult.networkName)) {
                AutorefreshLoadListener(
                    banner,
                    adapter,
                    loadResult,
                    adTypeLogger,
                    notifierService,
                    adLifecycleFactory,
                    internalLoadResultFactory
                ).also { adapter.setLoadListener(it) }
            }
        }
    }

    /**
     * Forwards impressions from the ImpressionNotifier route straight to the banner's listener;
     * the tracker route goes through trackImpression instead.
     */
    private val impressionNotifierListener = object : ImpressionNotifierListener {
        override fun notifyImpression(data: ImpressionData) {
            listener?.onImpression(data)
        }
    }

    /**
     * Delegates to banner.listener, so this class stores no listener of its own and follows any
     * change made on the banner.
     */
    var listener
        get() = banner.listener
        set(value) {
            banner.listener = value
        }

    /**
     * Listeners are detached first so that the adapter cannot call back into this object while it
     * is being torn down.
     */
    fun destroy(reuseAdapter: Boolean = false) {
        adapter.setShowListener(null)
        adapter.setLoadListener(null)
        adNotifier.displayTracker.stop()
        // The adapter is kept alive only when it is reused for network-driven autorefresh
        val shouldDestroy = if (XMediatorToggles.isNetworkAutorefreshConfigurationEnabled) {
            // With the toggle on, the adapter survives only when the mode is Network and
            // reuseAdapter is true; for example, Network with reuseAdapter=false still destroys
            // it.
            loadResult.autorefreshConfig.mode != AutorefreshMode.Network || !reuseAdapter
        } else {
            XMediatorToggles.autorefreshNetworkSdkEnabled(loadResult.networkName) == false || !reuseAdapter
        }
        if (shouldDestroy) {
            // Expiration tracking stops only when the adapter is actually destroyed, so a reused
            // adapter keeps being tracked.
            if (XMediatorToggles.isAdExpirationBannerEnabled) {
                expirationService.stopTracking(adapter)
            }
            adapter.destroy()
        }
        resetImpressionTracking()
    }

    /**
     * The setter pushes the new value to the current notifier and, when the toggle allows, to an
     * AdSpaceUpdatable adapter before storing it.
     */
    var adSpace: String? = null
        set(value) {
            impressionNotifier?.adSpace = value
            if (XMediatorToggles.isBannerAdSpaceRealTimeUpdateEnabled) {
                (adapter as? AdSpaceUpdatable)?.updateAdSpace(value)
            }
            field = value
        }

    /**
     * Expiration callback for banners; it takes no action.
     */
    private fun ignoreExpiration(it: AdapterExpirationInfo) {}

    /**
     * perceivedLoad is stored on the notifier as-is and may be null.
     */
    fun start(perceivedLoad: Long?) {
        // The ready flag and onLoaded come before the show listener and tracking are installed, so
        // the host hears of the load first.
        this.ready = true
        listener?.onLoaded(loadResult.getExternalLoadResult())
        adapter.setShowListener(
            BannerShowListener(banner, this, loadResult, adTypeLogger, viewabilityConfigurationService)
        )
        adNotifier.apply {
            perceivedLoadMillis = perceivedLoad
            // showTime is taken from the notifier's own uptime clock, not wall time.
            showTime = clock.uptimeMillis()
            displayTracker.start()
        }
        startExpirationTracking()
        if (XMediatorToggles.bannerNetworkMissingImpression) {
            initImpressionNotifier(adNotifier)
        } else {
            // Reassigning adSpace here reruns the setter, so an AdSpaceUpdatable adapter receives
            // the banner's current ad space.
            adSpace = banner.adSpace
            // The SDK tracks viewability itself unless the network both supplies impression
            // callbacks and is impression-aware.
            if (!loadResult.useImpressionCallback(viewabilityConfigurationService) ||
                !adapter.networkImpressionAware
            ) {
                startImpressionTracking()
            }
        }
    }

    /**
     * Returns false when there is no notifier or when the notifier has no timer.
     */
    fun waitingToFinish(): Boolean =
        impressionNotifier
            ?.timer
            ?.isWaiting()
            ?: false

    private fun initImpressionNotifier(notifier: AdNotifier) {
        // Resets any earlier notifier before a new one is made, so two notifiers never run for the
        // same ad.
        resetImpressionTracking()

        val createdNotifier = impressionNotifierFactory
            .create(
                banner.uuid,
                loadResult,
                notifier
            )
        // Assigned before adSpace is set below, so the setter passes the ad space to this new
        // notifier.
        impressionNotifier = createdNotifier

        viewable.let {
            // Without a viewable, the notifier stays created but never starts, and only a warning
            // is logged.
            if (it != null) {
                adSpace = banner.adSpace
                impressionNotifier?.start(
                    it,
                    impressionNotifierListener,
                    adSpace,
                    adapter.networkImpressionAware
                )
            } else {
                XMediatorLogger.warning(
                    category = Category.banner,
                    message = { viewableNullWarning() }
                )
            }
        }
    }

    private fun handleImpressionResult(impressionResult: ImpressionResult) {
        when (impressionResult) {
            // On success the impression is recorded and reported first; onNetworkImpression
            // follows.
            ImpressionResult.Success -> {
                adTypeLogger.log(
                    logLevel = Level.INFO,
                    message = { impressionSuccessMessage() }
                )
                trackImpression(loadResult)
                listener?.onNetworkImpression(loadResult.getExternalLoadResult())
            }

            is ImpressionResult.Failure -> {
                adTypeLogger.log(
                    logLevel = Level.WARN,
                    message = { impressionErrorMessage(impressionResult) }
                )
                // The ad space is written to the notifier before the show error, so the error
                // carries the current ad space.
                if (XMediatorToggles.bannerImpressionErrorEnabled) {
                    adNotifier.updateAdSpace(adSpace).also {
                        adNotifier.notifyShowError(ShowError.ShowFailed(impressionResult.code))
                    }
                }
            }
        }
    }

    private fun impressionErrorMessage(impressionResult: ImpressionResult.Failure) =
        "(lid:${loadResult.lifecycle.id}) Impression result error: " +
            "code=${impressionResult.code}, message=${impressionResult.message}"

    private fun trackImpression(result: WaterfallResultExtensions) {
        adTypeLogger.log(Level.INFO) { impressionLogMessage(result) }
        adNotifier.updateAdSpace(adSpace)
        // Passing null yields the provider-side impression used to build the public
        // ImpressionData.
        val providerImpression = adNotifier.notifyImpression(null)
        result.getExternalLoadResult()
            .let {
                com.drabenex.xmediator.core.api.entities.ImpressionData
                    .from(
                        providerImpression,
                        it,
                        result.waterfallId,
                        adSpace,
                        result.placementId
                    )?.let { impressionData ->
                        TpiImpressionNotifier.instance?.notifyImpression(impressionData)
                        // If ImpressionData.from returns null, neither the TPI notifier nor the
                        // listener is told of the impression.
                        listener?.onImpression(impressionData)
                    }
            }
    }

    private fun impressionLogMessage(result: WaterfallResultExtensions): String {
        return "(lid:${result.lifecycle.id}) Banner Impression - ${result.describe()} - AdSpace: $adSpace"
    }

    private fun impressionSuccessMessage() =
        "Impression result success."

    private fun viewableNullWarning() =
        "Viewable is null"

    private fun logViewabilityEnabled() =
        "Banner viewability enabled"

    private fun viewableNullMessage() =
        "Viewable is null"

    /**
     * Does nothing while the banner expiration toggle is off; the same toggle guards stopTracking
     * in destroy.
     */
    private fun startExpirationTracking() {
        if (!XMediatorToggles.isAdExpirationBannerEnabled) return
        expirationService.startTracking(
            adapter,
            loadResult
        ) { ignoreExpiration(it) }
    }

    private fun startImpressionTracking() {
        XMediatorLogger.debug(Category.banner) { logViewabilityEnabled() }
        // Clears earlier visibility state so a repeated start does not carry over a partly counted
        // impression.
        resetImpressionTracking()
        // Falls back to the placement's default configuration when no instance-specific one exists
        val viewabilityConfig = loadResult.winningInstance()?.let {
            viewabilityConfigurationService.configFor(
                loadResult.placementId,
                it.mediationKey,
                it.instanceId(),
                it.networkName
            )
        } ?: viewabilityConfigurationService.defaultConfigFor(loadResult.placementId)

        viewable.let {
            if (it != null) {
                // The tracker reports one ImpressionResult through the callback, which
                // handleImpressionResult turns into an impression or a show error.
                impressionTracker?.track(
                    it,
                    viewabilityConfig
                ) { result ->
                    handleImpressionResult(result)
                }
            } else {
                XMediatorLogger.warning(Category.banner) { viewableNullMessage() }
            }
        }
    }

    /**
     * Called by destroy and at the start of both impression routes; the order resets tracker
     * visibility, then the notifier, then drops the notifier reference.
     */
    private fun resetImpressionTracking() {
        impressionTracker?.resetVisibility()
        impressionNotifier?.reset()
        impressionNotifier = null
    }
}
