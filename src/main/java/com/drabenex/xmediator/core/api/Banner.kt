/*
 * Implements a banner ad: a load asks the ad provider on a main-thread scope, the result becomes a
 * BannerAdapter whose view the inflater embeds, and a BannerAd wraps it to track the shown ad,
 * with each step passed through a state machine driven by BannerEvent values. After a fill, the
 * load result may schedule two timers: an autoload timer that starts the next load and an
 * autorefresh timer whose countdown decides when that next fill replaces the shown view. No-fill
 * and request-failed loads retry with exponential backoff on a retry timer that pauses in
 * background. Instances come from Banner.create, which wires the dependencies from
 * DependencyContainer, and destroy() cancels the scope and every timer.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.domain.adprovider.AdProviderService
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRequest
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.ShowFailedErrors
import com.drabenex.xmediator.core.domain.banner.AdmobV2SizeProvider
import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.AutoRefreshTime
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerEmbeddableInflater
import com.drabenex.xmediator.core.domain.banner.BannerLifecycleHandler
import com.drabenex.xmediator.core.domain.banner.BannerSizeProvider
import com.drabenex.xmediator.core.domain.banner.DefaultAdaptiveSizeProvider
import com.drabenex.xmediator.core.domain.banner.EmbeddableInflater
import com.drabenex.xmediator.core.domain.banner.RefreshTimer
import com.drabenex.xmediator.core.domain.banner.RetryTimer
import com.drabenex.xmediator.core.domain.banner.Viewable
import com.drabenex.xmediator.core.domain.banner.adaptive.DelegatedSizeProvider
import com.drabenex.xmediator.core.domain.banner.adaptive.FixedSizeProvider
import com.drabenex.xmediator.core.domain.banner.impressiontracking.DefaultImpressionTrackerFactory
import com.drabenex.xmediator.core.domain.banner.impressiontracking.ImpressionTrackerFactory
import com.drabenex.xmediator.core.domain.banner.impressiontracking.WaterfallResultProvider
import com.drabenex.xmediator.core.domain.banner.states.BannerEvent
import com.drabenex.xmediator.core.domain.banner.states.BannerStateMachine
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.drabenex.xmediator.core.domain.initialization.InitializationCheck
import com.drabenex.xmediator.core.domain.tracking.AdNotifierProvider
import com.drabenex.xmediator.core.domain.tracking.NotifierService
import com.drabenex.xmediator.core.domain.tracking.adopportunity.AdOpportunityTracker
import com.drabenex.xmediator.core.domain.tracking.expiration.ExpirationService
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.domain.waterfall.InternalLoadResultFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadedAd
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResultExtensions
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toLoadResult
import com.drabenex.xmediator.core.infrastructure.repositories.RetryLoadDefaults
import com.drabenex.xmediator.core.infrastructure.repositories.ViewabilityConfigurationService
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.StopWatch
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.mediationKey
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.networkName
import com.drabenex.xmediator.core.utils.short
import com.weldedor.android.xmediator.core.banner.BannerAd
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Decides whether impression callbacks are enabled for a finished waterfall by reading
 * impressionCallbackEnabled from the viewability configuration that the service returns for it.
 */
fun WaterfallResultExtensions.useImpressionCallback(viewabilityConfigurationService: ViewabilityConfigurationService): Boolean {
    viewabilityConfigurationService.run {
        // Prefer the winner-specific configuration, falling back to the placement-wide one
        val configuration = winner()?.run {
            getConfiguration(
                this@useImpressionCallback.placement,
                mediationKey,
                adUnitId(),
                networkName
            )
        } ?: getConfiguration(this@useImpressionCallback.placement)
        XMediatorLogger.debug(Category.banner) {
            "ViewabilityConfiguration from service $configuration"
        }
        return configuration.impressionCallbackEnabled
    }
}

/**
 * The constructor is private, and the defaults for appVisibilityState, both timer factories, the
 * impression tracker factory and the stopwatch let create() leave them out, so both timer
 * factories there are DefaultRefreshTimerFactory instances.
 */
class Banner private constructor(
    val placementId: String,
    internal val uuid: String,
    private val embeddableInflater: EmbeddableInflater,
    autoRefreshTime: AutoRefreshTime,
    private val bannerLifecycleHandler: BannerLifecycleHandler,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val retryLoadConfiguration: RetryLoadConfiguration,
    appVisibilityState: AppVisibilityState = AppVisibilityState(),
    private val adNotifierProvider: AdNotifierProvider,
    private val adTypeLogger: AdTypeLogger,
    private val autoRefreshTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
    private val autoLoadTimerFactory: RefreshTimerFactory = DefaultRefreshTimerFactory(),
    private val impressionTrackerFactory: ImpressionTrackerFactory = DefaultImpressionTrackerFactory(),
    private val notifierService: NotifierService,
    private val loadPerceivedStopWatch: StopWatch = StopWatch(),
    private val adLifecycleFactory: AdLifecycleFactory,
    private val adProviderService: AdProviderService,
    private val internalLoadResultFactory: InternalLoadResultFactory,
    private val viewabilityConfigurationService: ViewabilityConfigurationService,
    private val expirationService: ExpirationService,
) {
    /**
     * Read each time a failure is reported, so it may be set or replaced at any point; when null,
     * failure callbacks are dropped.
     */
    var listener: Listener? = null

    /**
     * Attached to the scope and to the timer contexts, so an uncaught exception in a launched
     * coroutine is only logged at error level.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        XMediatorLogger.error(Category.banner) { "Banner exception caught: $exception" }
    }

    /**
     * Every public action goes through transition(event) with a block; the state machine gets
     * notifyLoadErrorAlreadyUsed, which reports LoadError.AlreadyUsed to the listener.
     */
    private val stateMachine = BannerStateMachine(::notifyLoadErrorAlreadyUsed)

    /**
     * The main dispatcher keeps loads, view embedding and timer callbacks on the main thread; the
     * SupervisorJob stops one failed child, such as a load job, from cancelling the lifecycle
     * observer or the visibility collector.
     */
    private val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.main + coroutineExceptionHandler)

    /**
     * The last properties given to internalLoad, without the app_ad_space entry; automatic loads
     * and retries reuse them.
     */
    private var customProperties = CustomProperties()

    /**
     * scope.coroutineContext is added after the new SupervisorJob, and in a context sum the
     * right-hand elements replace matching keys, so this context carries the scope's own job and
     * dispatcher.
     */
    private val retryTimer = RetryTimer(
        SupervisorJob() + scope.coroutineContext + coroutineExceptionHandler,
        "Retry",
        uuid,
    )

    /**
     * Starts the next load once the current fill's load time has passed; scheduleAutoTimers
     * recreates it and every internalLoad cancels it.
     */
    private var autoLoadTimer: RefreshTimer? = null

    /**
     * The ad now on display; createBannerAd destroys the previous one before replacing it, and
     * destroy() clears it.
     */
    internal var bannerAd: BannerAd? = null

    /**
     * The next backoff delay; null means the next retry starts from the configured initialDelay,
     * and every non-retry load resets it to null.
     */
    private var retryDelay: Int? = null
    /**
     * The running provider request, cancelled when a newer load starts so the older request does
     * not go on.
     */
    private var loadJob: Job? = null

    /**
     * Its countdown decides when a newly loaded ad goes on screen; see onFillReady.
     */
    private var autoRefreshTimer: RefreshTimer? = null
    /**
     * Set by deferLoadUntilVisible; resume() runs it once and then clears it.
     */
    private var pendingLoad: (() -> Unit)? = null
    /**
     * Starts false, so a deferred load waits for the first resume() call.
     */
    private var isForeground = false

    /**
     * Also passed on to the current BannerAd, and read by internalLoad for the app_ad_space
     * property and by the missing-view notifier.
     */
    var adSpace: String? = null
        set(value) {
            bannerAd?.adSpace = value
            field = value
        }

    /**
     * The visibility collector and the lifecycle observer run in scope, so destroy() stops both
     * when it cancels the scope.
     */
    init {
        setRetryTimerBehaviourForAppVisibility(appVisibilityState)

        adTypeLogger.log(Level.INFO) { "Banner created for waterfall: $placementId" }

        scope.launch {
            bannerLifecycleHandler.observeLifecycle(this@Banner)
        }

        notifierService.notifyViewerEvent(
            notifierService.eventSource,
            null,
            ViewerEvent.Type.Created,
            notifierService.eventPayloadFactory.build(),
        )
    }

    /**
     * Pauses the retry timer while the app is in background and resumes it in foreground.
     */
    private fun setRetryTimerBehaviourForAppVisibility(appVisibilityState: AppVisibilityState) {
        appVisibilityState.visibility
            .onEach { visibility ->
                when (visibility) {
                    AppVisibility.Background -> retryTimer.pause()
                    AppVisibility.Foreground -> retryTimer.resume()
                }
            }
            .launchIn(scope)
    }

    /**
     * Loads the banner content with the given custom properties.
     */
    @Suppress("ComplexMethod")
    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) {
        // With the minimum-duration toggle on, a manual load is dropped while the current BannerAd
        // reports waitingToFinish(), so the shown banner is not replaced.
        if (XMediatorToggles.isBannerMinimumDurationEnabled && bannerAd?.waitingToFinish() == true) {
            XMediatorLogger.info(Category.banner) { "Banner is already loaded and waiting to finish. Skipping load." }
            return
        }

        // With this toggle on, a manual load also ends the running autorefresh countdown, either
        // now or on the next resume().
        if (XMediatorToggles.isBannerManualLoadForceAutorefreshEnabled) {
            deferLoadUntilVisible()
        }

        internalLoad(
            isRetry = false,
            customProperties = customProperties,
            isManual = true,
        )
    }

    /**
     * Builds a callback that marks the autorefresh countdown finished, runs its finished callback
     * and cancels the timer; in foreground it runs at once, otherwise it waits in pendingLoad for
     * resume(). With no autorefresh timer the callback does nothing.
     */
    private fun deferLoadUntilVisible() {
        // Finishes the current autorefresh countdown right away
        val callback: () -> Unit = {
            autoRefreshTimer?.let { timer ->
                timer.countdownFinished = true
                timer.onCountdownFinished?.invoke()
                timer.cancel()
            }
        }

        pendingLoad = callback
        if (isForeground) {
            callback()
            pendingLoad = null
        }
    }

    /**
     * Shared path for manual loads, autoload-timer loads and retries.
     */
    private fun internalLoad(isRetry: Boolean, customProperties: CustomProperties, isManual: Boolean) {
        logLoadCall(isManual, isRetry)
        // All load work is the block handed to the state machine with BannerEvent.Load; the
        // earlier load job, any pending retry and the autoload countdown are cancelled first so
        // none of them can start another request.
        stateMachine.transition(BannerEvent.Load) {
            // Start of the perceived load time, which elapsed() reads back in onFillReady.
            loadPerceivedStopWatch.startTime = loadPerceivedStopWatch.clock.now()
            loadJob?.cancel()
            retryTimer.cancel()
            autoLoadTimer?.cancel()
            // A retry keeps the grown retryDelay; any other load starts the backoff over.
            if (!isRetry) retryDelay = null

            this.customProperties = customProperties
            // Example: with adSpace "home" and properties {a=1}, the request gets {a=1,
            // app_ad_space=home}, while the stored customProperties keep only {a=1}, so later
            // automatic loads add whatever adSpace is current then.
            val properties =
                adSpace?.let { CustomProperties(customProperties.getAll().plus("app_ad_space" to it)) } ?: customProperties
            // Runs on the main-dispatcher scope, so after the suspend provider call, onLoadResult
            // continues on that dispatcher.
            loadJob = scope.launch {
                notifierService.notifyViewerEvent(
                    notifierService.eventSource,
                    null,
                    ViewerEvent.Type.Loading,
                    notifierService.eventPayloadFactory.build(),
                )

                val result = resolveAdProvider(properties)

                onLoadResult(result)
            }
        }
    }

    /**
     * Example: an autoload-timer load logs "Called Banner#load() automatically", and a retry adds
     * " (retry fired)".
     */
    private fun logLoadCall(isManual: Boolean, isRetry: Boolean) {
        val load = if (isManual) "manually" else "automatically"
        val retry = if (isRetry) " (retry fired)" else ""
        adTypeLogger.log(Level.INFO) { "Called Banner#load() $load$retry" }
    }

    /**
     * The service was prepared in create() for this placement and this banner's cache size.
     */
    private suspend fun resolveAdProvider(customProperties: CustomProperties): Either<LoadFailure, LoadedAd> {
        return adProviderService.provide(AdRequest(placementId, customProperties))
    }

    /**
     * Handles the result from the waterfall or cache, which returns an adapter that gets
     * transformed to a BannerAdapter, that later is transformed to a BannerAd, a BannerView and
     * finally displayed in the current view.
     *
     * @see toBannerAdapter
     */
    internal fun onLoadResult(loadResult: Either<LoadFailure, LoadedAd>) {
        // Only NoFill, RequestFailed and the missing-view case schedule a retry; AppDisabled and
        // PlacementDisabled only report the error.
        when (loadResult) {
            is Either.Success -> {
                val result = loadResult.value
                val adapter = result.toBannerAdapter()
                val bannerView = adapter.view
                // A null view cannot be embedded, so it is handled as a NoFill transition plus a
                // show-failed notification with missingView.
                if (bannerView != null) {
                    onLoadSucceeded(result.internalLoadResult(), adapter, bannerView)
                } else {
                    adTypeLogger.log(Level.INFO) {
                        "Adapter: $adapter  is not a BannerAdapter, or its bannerView is null"
                    }
                    stateMachine.transition(BannerEvent.NoFill) {
                        val adNotifier =
                            adNotifierProvider.notifierFor(WaterfallResultProvider(result.internalLoadResult()))
                        adNotifier.setAdSpace(adSpace)
                        adNotifier.notifyShowFailed(ShowFailedErrors.missingView)
                        retryIfNeeded()
                    }
                }
            }
            is Either.Error -> {
                when (val cause = loadResult.error) {
                    is LoadFailure.AppDisabled -> onLoadError(LoadError.AppDisabled)
                    is LoadFailure.NoFill -> {
                        onNoFill(cause)
                        retryIfNeeded()
                    }
                    is LoadFailure.PlacementDisabled -> onLoadError(LoadError.PlacementDisabled)
                    is LoadFailure.RequestFailed -> {
                        onRequestFailed(cause)
                        retryIfNeeded()
                    }
                }
            }
        }
    }

    /**
     * The cast throws ClassCastException for any adapter that is not a BannerAdapter.
     */
    private fun LoadedAd.toBannerAdapter(): BannerAdapter {
        adTypeLogger.log(Level.DEBUG) { "Consuming BannerAdapter" }
        return consume() as BannerAdapter
    }

    private fun onLoadSucceeded(
        loadResult: InternalLoadResult,
        adapter: BannerAdapter,
        bannerView: View,
    ) {
        adTypeLogger.log(Level.INFO) { "(lid:${loadResult.loadInfo.loadId}) Banner Loaded - ${loadResult.summary()}" }
        adTypeLogger.log(Level.DEBUG) { "Banner Loaded - Result: $loadResult" }

        onFillReady(loadResult, adapter, bannerView)
    }

    private fun onFillReady(
        loadResult: InternalLoadResult,
        adapter: BannerAdapter,
        bannerView: View,
    ) {
        // Measured as soon as the fill is ready, before any wait for the autorefresh countdown, so
        // that wait does not count as load time.
        val loadPerceivedCompletionTime = loadPerceivedStopWatch.elapsed()

        // Banner load success, try start showing it
        val callback = {
            refreshBannerView(loadResult, adapter, bannerView, loadPerceivedCompletionTime)
        }

        // With no autorefresh timer (first fill, or a fill with no enabled refresh time) the ad
        // shows now; otherwise showing waits for the current refresh countdown to end, so the old
        // banner stays on screen for its full refresh time.
        autoRefreshTimer.let {
            if (it == null) {
                callback()
            } else {
                it.setCallbackOnCountdownFinished(callback)
            }
        }
    }

    private fun refreshBannerView(
        loadResult: InternalLoadResult,
        adapter: BannerAdapter,
        bannerView: View,
        loadPerceivedCompletionTime: Long,
    ) {
        // The Fill transition wraps both display and timer scheduling, so the next timers are set
        // up from the same fill that was displayed.
        stateMachine.transition(BannerEvent.Fill) {
            adTypeLogger.log(Level.INFO) { "(lid:${loadResult.loadInfo.loadId}) Refresh banner view" }
            showBannerView(loadResult, adapter, bannerView, loadPerceivedCompletionTime)
            scheduleAutoTimers(loadResult)
        }
    }

    private fun showBannerView(
        loadResult: InternalLoadResult,
        adapter: BannerAdapter,
        bannerView: View,
        loadPerceivedCompletionTime: Long,
    ) {
        // Loaded is notified before the BannerAd is created and started.
        notifierService.notifyLoaded(uuid, loadResult)
        createBannerAd(adapter, loadResult, loadPerceivedCompletionTime) { showBannerViewIn(bannerView) }
    }

    private fun showBannerViewIn(bannerView: View) {
        embeddableInflater.embed(bannerView)
        // The view getter throws once the inflater's view is gone; here it only adds a debug log
        // when the banner is embedded but not visible on screen.
        if (!view.isShown) {
            adTypeLogger.log(Level.DEBUG) { "Banner loaded but view is not shown." }
        }
    }

    private fun createBannerAd(
        adapter: BannerAdapter,
        loadResult: InternalLoadResult,
        loadPerceivedCompletionTime: Long? = null,
        autoStart: Boolean = false,
        task: (() -> Unit)?,
    ) {
        // The previous ad is destroyed first, with the same autoStart flag, so the field holds a
        // single BannerAd at a time.
        bannerAd?.destroy(autoStart)
        bannerAd = BannerAd(
            banner = this,
            adapter = adapter,
            viewable = viewable,
            loadResult = loadResult,
            adTypeLogger = adTypeLogger,
            adNotifierProvider = adNotifierProvider,
            notifierService = notifierService,
            impressionTrackerFactory = impressionTrackerFactory,
            viewabilityConfigurationService = viewabilityConfigurationService,
            adLifecycleFactory = adLifecycleFactory,
            internalLoadResultFactory = internalLoadResultFactory,
            expirationService = expirationService,
        )

        // The task embeds the view before start(), so the new BannerAd starts with its view in
        // place; with a null task, as in refreshBannerByNetwork, nothing is embedded.
        task?.invoke()
        bannerAd?.start(loadPerceivedCompletionTime)
    }

    @Suppress("DEPRECATION")
    private fun onNoFill(result: LoadFailure.NoFill) {
        adTypeLogger.log(Level.INFO) { "Banner No Fill" }
        adTypeLogger.log(Level.DEBUG) { "Banner No Fill - Result: ${result.waterfallResult}" }
        stateMachine.transition(BannerEvent.NoFill) {
            // A no-fill reports the converted waterfall result to the listener; the other failure
            // paths pass null.
            listener?.onFailedToLoad(LoadError.NoFill, result.waterfallResult.toLoadResult())
        }
    }

    @Suppress("DEPRECATION")
    private fun onRequestFailed(result: LoadFailure.RequestFailed) {
        adTypeLogger.log(Level.INFO) { "Banner Request Failed - Http error: ${result.error.message}" }
        stateMachine.transition(BannerEvent.RequestFailed) {
            listener?.onFailedToLoad(LoadError.RequestFailed(result.error), null)
        }
    }

    private fun onLoadError(error: LoadError) {
        adTypeLogger.log(Level.INFO) { "Banner Load Failed - Error: ${error.message}" }
        // App-disabled and placement-disabled errors reuse the RequestFailed event and do not
        // retry.
        stateMachine.transition(BannerEvent.RequestFailed) {
            listener?.onFailedToLoad(error, null)
        }
    }

    /**
     * Starts the autoload and autorefresh timers when the load result carries an enabled
     * autorefresh time, unless the network SDK refreshes the banner by itself.
     */
    private fun scheduleAutoTimers(loadResult: InternalLoadResult) {
        // When the network autorefresh configuration toggle is off and the winning network is
        // marked as refreshing its own SDK banner, no autoload or autorefresh timer is set.
        if (!XMediatorToggles.isNetworkAutorefreshConfigurationEnabled &&
            XMediatorToggles.autorefreshNetworkSdkEnabled(loadResult.networkName)
        ) {
            // The network SDK refreshes the banner by itself
            return
        }

        // NotSet, or any time that is not Enabled, leaves the timers untouched; internalLoad has
        // already cancelled autoLoadTimer.
        val autoRefreshTime = loadResult.refreshConfiguration.autoRefreshTime
        if (autoRefreshTime is AutoRefreshTime.Enabled) {
            val newLoadTime = autoRefreshTime.loadTime
            val newLoadContext = SupervisorJob() + coroutineDispatchers.main + coroutineExceptionHandler
            // viewable is read with !! after showBannerViewIn has embedded the view; with the
            // default factory, both timers count only while the app is in foreground and the
            // banner view is shown.
            autoLoadTimer = autoLoadTimerFactory.create(
                newLoadContext,
                "NewAutoload",
                uuid,
                viewable!!.beingShownFlow,
            )
            autoLoadTimer?.setCallbackOnCountdownFinished { triggerRefreshCallback() }
            // Example: with loadTime 25 and refreshTime 30, the next load starts after 25 units of
            // shown time, and the ad it loads waits in onFillReady until the refresh countdown
            // ends at 30.
            autoLoadTimer?.start(newLoadTime)

            // Cancel the previous autorefresh timer
            autoRefreshTimer?.cancel()

            // Refresh view after countdown
            val refreshContext = SupervisorJob() + coroutineDispatchers.main + coroutineExceptionHandler
            autoRefreshTimer = autoRefreshTimerFactory.create(
                refreshContext,
                "NewAutorefresh",
                uuid,
                viewable!!.beingShownFlow,
            )
            // The finished callback only cancels the timer; onFillReady may register its own
            // display callback on this timer.
            autoRefreshTimer?.setCallbackOnCountdownFinished { refreshCallback() }

            autoRefreshTimer?.start(autoRefreshTime.refreshTime)
        }
    }

    /**
     * When the autoload countdown ends, an automatic non-retry load runs with the stored custom
     * properties, which also resets the backoff.
     */
    private fun triggerRefreshCallback() {
        internalLoad(
            isRetry = false,
            customProperties = customProperties,
            isManual = false,
        )
    }

    private fun refreshCallback() {
        autoRefreshTimer?.cancel()
    }

    /**
     * A Disabled configuration means no retry. Example with initialDelay 10, multiplier 1.5 and
     * maxDelay 30: retries wait 10, 15, 22 (22.5 truncated by toInt), then 30 for every later one,
     * until a non-retry load resets retryDelay.
     */
    private fun retryIfNeeded() {
        val configuration = retryLoadConfiguration
        if (configuration is RetryLoadConfiguration.ExponentialBackoff) {
            val delay = retryDelay ?: configuration.initialDelay
            retryTimer.schedule(delay) {
                // The larger delay is stored only when the timer fires, so a retry cancelled by a
                // newer load leaves retryDelay as it was.
                retryDelay = minOf((delay * configuration.multiplier).toInt(), configuration.maxDelay)
                internalLoad(
                    isRetry = true,
                    customProperties = customProperties,
                    isManual = false,
                )
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun notifyLoadErrorAlreadyUsed() {
        adTypeLogger.log(Level.WARN) { "Cannot perform load. Banner already used." }
        listener?.onFailedToLoad(LoadError.AlreadyUsed, null)
    }

    /**
     * Replaces the BannerAd for an ad the network refreshed by itself, with no state machine
     * transition; the view is not embedded again and start() gets no perceived load time.
     */
    internal fun refreshBannerByNetwork(adapter: BannerAdapter, loadResult: InternalLoadResult) {
        createBannerAd(
            adapter = adapter,
            loadResult = loadResult,
            autoStart = true,
            task = null,
        )
    }

    /**
     * Releases all resources used by this banner ad.
     */
    fun destroy() {
        adTypeLogger.log(Level.INFO) { "Called Banner#destroy()" }
        // Cancelling the scope stops the load job, the lifecycle observer and the visibility
        // collector; the autoload and autorefresh timers run under their own SupervisorJob rather
        // than the scope's, so each is cancelled by name.
        stateMachine.transition(BannerEvent.Destroy) {
            scope.cancel()
            embeddableInflater.destroy()
            retryTimer.cancel()
            autoRefreshTimer?.cancel()
            autoLoadTimer?.cancel()
            // Clears the notifier's current ad before the BannerAd is destroyed and dropped.
            notifierService.setCurrentAd(null)
            bannerAd?.destroy()
            bannerAd = null
        }
    }

    /**
     * Stops both auto timers from counting; the retry timer follows app visibility on its own.
     */
    internal fun pause() {
        adTypeLogger.log(Level.INFO) { "Banner view hidden. Pausing banner." }
        isForeground = false
        autoLoadTimer?.pause()
        autoRefreshTimer?.pause()
    }

    internal fun resume() {
        adTypeLogger.log(Level.INFO) { "Banner view visible. Resuming banner." }
        isForeground = true
        // The load deferred by deferLoadUntilVisible runs once, before the timers resume.
        val callback = pendingLoad
        if (callback != null) {
            callback.invoke()
        }
        pendingLoad = null
        autoLoadTimer?.resume()
        autoRefreshTimer?.resume()
    }

    /**
     * Returns the view to embed in your layout.
     */
    val view: View
        get() = embeddableInflater.view ?: error("Failed to get Banner view. Banner is already destroyed.")

    /**
     * Comes from the inflater; scheduleAutoTimers needs it to be non-null.
     */
    internal val viewable: Viewable?
        get() = embeddableInflater.viewable()

    /**
     * Tells whether this instance has loaded content or not.
     */
    val isReady: Boolean
        get() = bannerAd?.isReady ?: false

    internal val currentState: StateMachine.State<BannerEvent>
        get() = stateMachine.currentState

    /**
     * The show callbacks and onNetworkImpression have empty default bodies, so an implementer can
     * override only the ones it uses.
     */
    interface Listener : LoadListener, ShowListener {
        override fun onShowed() {}

        override fun onFailedToShow(showError: ShowError) {}

        override fun onDismissed() {}

        fun onNetworkImpression(loadResult: LoadResult) {}
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(
            activity: Activity,
            placementId: String,
            size: Size,
            test: Boolean = false,
            verbose: Boolean = false,
        ): Banner {
            // Delegates to the two-argument create with placementId and size.
            return create(placementId, size)
        }

        @JvmStatic
        fun create(placementId: String, size: Size): Banner {
            // error() throws IllegalStateException when the SDK is not initialized.
            if (!InitializationCheck().isInitialized()) {
                error("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
            }

            val testMode = DependencyContainer.testMode
            // An Adaptive size with adaptive banners turned off falls back to Phone (320x50), and
            // that size is used for both the inflater and the cache type below.
            val maybeUnsupportedMrec =
                if (size is Size.Adaptive && !XMediatorToggles.adaptiveBannerEnabled) {
                    Size.Phone
                } else {
                    size
                }
            // This shortened id is the banner's uuid in logs, the notifier, the opportunity
            // tracker and the timers.
            val uuid = UUID.randomUUID().short()
            val adTypeLogger = AdTypeLogger(AdType.BANNER, uuid, placementId)
            val notifierService = DependencyContainer.notifier(placementId, AdType.BANNER, uuid)
            // The toggle turns retries off; otherwise RetryLoadDefaults.banner supplies the
            // configuration that retryIfNeeded reads.
            val retryLoadConfiguration =
                if (XMediatorToggles.bannerExponentialBackoffDisabled) {
                    RetryLoadConfiguration.Disabled
                } else {
                    RetryLoadDefaults.banner
                }
            val sizeCalculator = BannerEmbeddableInflater(
                DependencyContainer.application(),
                maybeUnsupportedMrec,
            )

            // autoRefreshTime is passed as NotSet; the refresh times that drive the timers come
            // from each load result.
            return Banner(
                placementId = placementId,
                uuid = uuid,
                embeddableInflater = sizeCalculator,
                autoRefreshTime = AutoRefreshTime.NotSet,
                bannerLifecycleHandler = BannerLifecycleHandler(),
                coroutineDispatchers = DependencyContainer.dispatchers.value,
                retryLoadConfiguration = retryLoadConfiguration,
                adNotifierProvider = AdNotifierProvider(
                    AdType.BANNER,
                    notifierService,
                    DependencyContainer.appVisibility.value,
                    DependencyContainer.tracking.value,
                    AdOpportunityTracker(
                        uuid,
                        placementId,
                        AdType.BANNER,
                        DependencyContainer.opportunity.value,
                    )
                ),
                adTypeLogger = adTypeLogger,
                notifierService = notifierService,
                adLifecycleFactory = DependencyContainer.adLifecycle.value,
                adProviderService = DependencyContainer.adProvider.value.prepareFor(
                    AdCacheType.Banner(
                        when (maybeUnsupportedMrec) {
                            // Each size maps to its cache size, with Adaptive keeping its
                            // maxWidth, so the provider is prepared for this placement and size.
                            Size.Phone -> AdCacheType.BannerSize.Phone
                            Size.Tablet -> AdCacheType.BannerSize.Tablet
                            Size.Mrec -> AdCacheType.BannerSize.Mrec
                            is Size.Adaptive -> {
                                AdCacheType.BannerSize.Adaptive(maybeUnsupportedMrec.maxWidth)
                            }
                        },
                    ),
                    placementId,
                ),
                internalLoadResultFactory = InternalLoadResultFactory(
                    DependencyContainer.stats.value,
                ),
                viewabilityConfigurationService = DependencyContainer.viewability.value,
                expirationService = DependencyContainer.expiration.value,
            )
        }
    }

    /**
     * Phone, Tablet and Mrec have fixed width and height; maxWidth is set only through Adaptive.
     */
    sealed class Size(val width: Int, val height: Int, internal val maxWidth: Int? = null) {
        object Phone : Size(width = 320, height = 50)
        object Tablet : Size(width = 728, height = 90)
        object Mrec : Size(width = 300, height = 250)
        class Adaptive(width: Int, height: Int, maxWidth: Int?) : Size(width, height, maxWidth) {
            companion object {
                @JvmStatic
                @JvmOverloads
                fun create(context: Context, maxWidth: Int? = null): Size {
                    val sizeCalculator = DependencyContainer.bannerSizeCalculator
                    val adaptiveSizeProvider: BannerSizeProvider =
                        if (!XMediatorToggles.adaptiveBannerEnabled) {
                            FixedSizeProvider()
                        } else {
                            val provider: BannerSizeProvider =
                                if (XMediatorToggles.isAdaptiveBannerAdmobV2Enabled) {
                                    AdmobV2SizeProvider(context)
                                } else {
                                    DefaultAdaptiveSizeProvider(context)
                                }
                            if (XMediatorToggles.adaptiveBannerDelegatedSize) {
                                DelegatedSizeProvider(context, sizeCalculator, provider)
                            } else {
                                provider
                            }
                        }
                    return adaptiveSizeProvider.sizeFor(maxWidth)
                }
            }
        }

        /**
         * Example: Phone prints "Phone 320x50", and an Adaptive of 360x50 with no maxWidth prints
         * "Adaptive 360x50 maxWidth=null".
         */
        override fun toString(): String {
            var s = "${this::class.simpleName} ${width}x$height"

            if (this is Adaptive) {
                s += " maxWidth=$maxWidth"
            }

            return s
        }
    }
}
