// Stand-in for the SDK's DependencyContainer (the ad service's object graph, not in the tree):
// builds and holds the services the SDK's own classes ask for, from the Application and app key
// the initializer hands it. Only the members callers use.
package com.drabenex.xmediator.core.di

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.adprovider.AdProviderService
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.BannerSizeProvider
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStatsRecorder
import com.drabenex.xmediator.core.domain.tracking.NotifierService
import com.drabenex.xmediator.core.domain.tracking.expiration.ExpirationService
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.infrastructure.repositories.ViewabilityConfigurationService
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.consent.Consent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuiteDependencies
import com.drabenex.xmediator.core.infrastructure.repositories.ConsentRepository
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import android.content.Context
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdCacheType
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRepositoryEntities
import com.drabenex.xmediator.core.domain.capping.domain.engine.DecisionEngine
import com.drabenex.xmediator.core.domain.consent.ConsentManager
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.SystemTimeProvider
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.Initializer
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkRegistry
import com.drabenex.xmediator.core.domain.tracking.XifaProvider
import com.drabenex.xmediator.core.domain.tracking.tracker.EventTrackerService
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.utils.logging.loggers.LogsApi
import com.drabenex.xmediator.core.utils.logging.loggers.RecordingLogsApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import java.lang.ref.WeakReference

object DependencyContainer {

    @Volatile
    private var app: Application? = null

    @Volatile
    private var appKey: String = ""

    @Volatile
    private var currentActivity: WeakReference<Activity> = WeakReference(null)

    /** The configuration the ad service's server would send; local here, empty until set. */
    @Volatile
    var configuration: InitConfiguration = InitConfiguration()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Takes the Application and app key of XMediatorSdk.initialize. */
    internal fun start(activity: Activity, appKey: String) {
        app = activity.application
        this.appKey = appKey
        currentActivity = WeakReference(activity)
        DebuggingSuiteDependencies.startGestureDetection(activity)
    }

    fun application(): Application =
        checkNotNull(app) { "XMediator has not been initialized yet. Make sure to call XMediator.initialize()" }

    val initializer = Initializer(scope)

    fun isInitialized(): Boolean = initializer.initialized

    fun isSdkInitialized(): Boolean = initializer.initialized

    val consentManager = ConsentManager()

    val consent = lazy { Consent(application()) }

    // The debugging suite's services (DebuggingSuiteDependencies builds them; the repository gets
    // the SDK's state once the SDK has started).
    val debuggingSuiteRepository: DebuggingSuiteRepository
        get() = DebuggingSuiteDependencies.syncWithSdk(DebuggingSuiteDependencies.debuggingSuiteRepository)
    internal val networkStatusService get() = DebuggingSuiteDependencies.networkStatusService
    internal val getSelectedNetwork get() = DebuggingSuiteDependencies.getSelectedNetwork()
    internal val selectedNetworkRepository get() = DebuggingSuiteDependencies.selectedNetworkRepository
    internal val testingToolsService get() = DebuggingSuiteDependencies.testingToolsService
    internal val placementRepository get() = DebuggingSuiteDependencies.placementRepository
    internal val networkRepository get() = DebuggingSuiteDependencies.networkRepository
    internal val mediationService get() = DebuggingSuiteDependencies.mediationService
    internal val abTestService get() = DebuggingSuiteDependencies.abTestService
    internal val inMemoryEventViewerRepository get() = DebuggingSuiteDependencies.inMemoryEventViewerRepository
    internal val imageDownloader get() = DebuggingSuiteDependencies.imageDownloader
    val networkMappingService by lazy { com.drabenex.xmediator.core.infrastructure.repositories.NetworkMappingService() }
    val consentRepository get() = ConsentRepository
    val testDeviceSettingsRepository by lazy { TestDeviceSettingsRepository() }
    fun context(): Context = application()
    fun isXifaInitialized(): Boolean = app != null
    /** Removes the WebView cookies ad creatives left; true when the cookie store took the call. */
    fun clearCookies(): Boolean = runCatching {
        android.webkit.CookieManager.getInstance().apply {
            removeAllCookies(null)
            flush()
        }
    }.isSuccess

    val userPropertiesService = lazy { UserPropertiesService() }

    val userPropertiesStore: UserPropertiesService
        get() = userPropertiesService.value

    val appDetails = lazy { AppDetails(application(), appKey) }

    val sessionParamsRepository = lazy { SessionParamsRepository() }

    val xifaProvider = lazy { XifaProvider(application()) }

    val deviceProvider = lazy { DeviceProvider(application()) }

    val okHttpClient = lazy { OkHttpClient() }

    internal val logsApi = lazy<LogsApi> { RecordingLogsApi() }

    val networkRegistry = lazy { MediationNetworkRegistry(application()) }

    val adProvider = lazy {
        AdProviderService(
            application = application(),
            registry = networkRegistry.value,
            configuration = { if (isInitialized()) configuration else null },
            activity = { currentActivity },
        )
    }

    val decisionEngine = lazy { DecisionEngine({ configuration.cappingRules }) }

    val eventTrackerService = lazy { EventTrackerService() }

    /** The SDK core's clock. */
    val coreInstance = lazy { SystemTimeProvider() }

    fun createFullscreenAd(adType: AdType, source: AdRepositoryEntities, placementId: String): FullscreenAd =
        FullscreenAd(
            adType = adType,
            source = source,
            placementId = placementId,
            adProviderService = adProvider.value.prepareFor(AdCacheType.Fullscreen(adType), placementId),
            decisionEngine = decisionEngine.value,
            expirationService = expiration.value,
            scope = scope,
        )

    /** Test mode as the app started the SDK with it. */
    val testMode: Boolean
        get() = initializer.settings.test

    val dispatchers = lazy { AppDispatchers() }

    val appVisibility = lazy { AppVisibilityState() }

    val tracking: Lazy<EventTrackerService>
        get() = eventTrackerService

    val opportunity: Lazy<EventTrackerService>
        get() = eventTrackerService

    val adLifecycle = lazy { AdLifecycleFactory() }

    val stats = lazy { SessionStatsRecorder() }

    val viewability = lazy { ViewabilityConfigurationService() }

    val expiration = lazy { ExpirationService { AD_EXPIRATION_MILLIS } }

    /** The adaptive-banner size calculator the app delegated to, if any. */
    @Volatile
    var bannerSizeCalculator: BannerSizeProvider? = null

    fun notifier(placementId: String, adType: AdType, uuid: String): NotifierService =
        NotifierService(placementId, adType, uuid)

    private const val AD_EXPIRATION_MILLIS = 60 * 60 * 1000L
}
