// Stand-in for the debugging suite's part of the SDK's object graph (the ad service's
// DependencyContainer, not in the tree): builds the suite's repositories and services once, and
// feeds the suite the SDK's own state - the app key, the networks and placements of
// DependencyContainer.configuration - in place of the ad service's debugging-suite server, which is
// not called (no network).
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationResult
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionsProvider
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository.InMemoryEventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.infrastructure.DataStoreSelectedNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.infrastructure.HybridABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure.InMemoryNetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure.InMemoryPlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.InMemoryMediationRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api.DebuggingSuiteInitApi
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto.DebuggingSuiteInitResponseDTO
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto.MediatorDTO
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto.NetworkClassnamesDTO
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto.NetworkDTO
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto.PlacementsDTO
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.CacheNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.MetaViaAdMobNetworkStatusProvider
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionAdapterStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus.ReflectionNetworkStatusMapperService
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingToolsService
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.infrastructure.DefaultTestingToolsRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.infrastructure.X3MInMemoryNetworkRepository
import android.app.Activity
import com.drabenex.xmediator.core.domain.core.SystemTimeProvider
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.lang.ref.WeakReference

internal object DebuggingSuiteDependencies {
    private val dispatchers = AppDispatchers()

    /** The suite's preferences (opened flag, forced A/B groups, selected network, developer settings). */
    val dataStore: DataStore<Preferences> by lazy {
        PreferenceDataStoreFactory.create(
            produceFile = { File(DependencyContainer.application().filesDir, "datastore/xmediator_debugging_suite.preferences_pb") },
        )
    }

    val x3mNetworkRepository by lazy { X3MInMemoryNetworkRepository() }
    val networkRepository by lazy { InMemoryNetworkRepository() }
    val placementRepository by lazy { InMemoryPlacementRepository() }
    val adapterVersionsProvider by lazy { AdapterVersionsProvider() }
    val mediationService by lazy {
        MediationService(InMemoryMediationRepository(), ReflectionAdapterStatusMapperService(adapterVersionsProvider, dispatchers), dispatchers)
    }
    val abTestService by lazy { ABTestService(HybridABTestRepository(dataStore), dispatchers) }
    val networkStatusService by lazy {
        NetworkStatusService(
            x3mNetworkRepository,
            CacheNetworkStatusMapperService(
                ReflectionNetworkStatusMapperService(adapterVersionsProvider, dispatchers),
                listOf(MetaViaAdMobNetworkStatusProvider(dispatchers)),
                dispatchers,
            ),
        )
    }
    val selectedNetworkRepository by lazy { DataStoreSelectedNetworkRepository(dataStore) }
    val testingToolsService by lazy { TestingToolsService(x3mNetworkRepository, DefaultTestingToolsRepository()) }
    val inMemoryEventViewerRepository by lazy { InMemoryEventViewerRepository() }
    val imageDownloader by lazy { OkHttpImageDownloader(DependencyContainer.okHttpClient.value, InMemoryImagesRepository()) }

    val debuggingSuiteRepository: DebuggingSuiteRepository by lazy {
        DebuggingSuiteRepositoryDefault(
            networkRepository = networkRepository,
            x3MNetworkRepository = x3mNetworkRepository,
            abTestService = abTestService,
            mediationService = mediationService,
            debuggingSuiteApi = LocalDebuggingSuiteInitApi,
            userPropertiesService = DependencyContainer.userPropertiesService.value,
            coroutineDispatchers = dispatchers,
            packageManagerService = PackageManagerServiceDefault(),
            placementRepository = placementRepository,
        )
    }

    fun getSelectedNetwork() = GetSelectedNetwork(debuggingSuiteRepository, selectedNetworkRepository, networkStatusService)

    private val gestureDetector: GestureDetector by lazy { OneShakeDetector(DependencyContainer.application(), DependencyContainer.debuggingSuiteRepository) }

    /** Starts the shake that shows the suite's floating button, unless a toggle turned it off. */
    fun startGestureDetection(activity: Activity) {
        if (XMediatorToggles.isDebuggerSuiteEnabled && XMediatorToggles.isDebuggerSuiteShakeDetectionEnabled) {
            gestureDetector.start(WeakReference(activity))
        }
    }

    private val saveViewerEvent by lazy {
        SaveViewerEvent(SystemTimeProvider(), inMemoryEventViewerRepository, DependencyContainer.testDeviceSettingsRepository, DependencyContainer.debuggingSuiteRepository)
    }
    private val eventScope = CoroutineScope(SupervisorJob() + dispatchers.io.limitedParallelism(1))
    private val saving = Mutex()

    /**
     * Keeps an ad event the SDK reported for the event viewer (SaveViewerEvent decides whether),
     * one at a time in the order reported: the repository's save is not atomic.
     */
    fun recordViewerEvent(uuid: String?, lifecycleId: String?, type: ViewerEvent.Type, payload: EventPayload) {
        eventScope.launch { saving.withLock { saveViewerEvent.execute(uuid, lifecycleId, type, payload) } }
    }

    @Volatile
    private var sdkStateSent = false

    /**
     * Hands the repository what the SDK's start gave once the SDK is initialized: its app
     * details, the suite's preferences and the start result with the networks it was started with.
     */
    @Synchronized
    fun syncWithSdk(repository: DebuggingSuiteRepository): DebuggingSuiteRepository {
        if (sdkStateSent || !DependencyContainer.isInitialized()) return repository
        sdkStateSent = true
        val appDetails = DependencyContainer.appDetails.value
        repository.setAppDetails(appDetails)
        repository.setDataStore(dataStore)
        DeveloperSettingsHelper.setDataStore(dataStore)
        repository.setInitializationRequest(InitializationRequest(appDetails.initializeKey, appDetails.getSdkVersion()))
        repository.setInitializationResult(Either.Success(InitializationResult(scope = null, x3mNetworks = partners(), adQualityConfiguration = null)))
        return repository
    }

    /** The networks of the configuration's network mapping, with the parameters the app gave each. */
    fun partners(): List<Partner> {
        val configuration = DependencyContainer.configuration
        return configuration.networkMapping?.networks.orEmpty().map { (name, className) ->
            Partner(id = name, name = name, className = className, extras = configuration.networkParams[name].orEmpty())
        }
    }

    /** Answers the suite's start request from the SDK's configuration instead of the server. */
    private object LocalDebuggingSuiteInitApi : DebuggingSuiteInitApi {
        override suspend fun find(initializationRequestDTO: InitializationRequestDTO): DebuggingSuiteInitResponseDTO {
            val partners = partners()
            return DebuggingSuiteInitResponseDTO(
                appKey = initializationRequestDTO.appKey,
                abTests = emptyList(),
                networks = partners.associate { it.id to NetworkDTO(name = it.name) },
                mediators = listOf(
                    MediatorDTO(
                        id = "xmediator",
                        name = "XMediator",
                        classname = MediatorDebugger.X3M.className,
                        networkClassnames = partners.map { NetworkClassnamesDTO(it.id, listOf(it.className)) },
                    ),
                ),
                placements = PlacementsDTO(DependencyContainer.configuration.waterfalls.keys.associateWith { it }),
            )
        }
    }
}
