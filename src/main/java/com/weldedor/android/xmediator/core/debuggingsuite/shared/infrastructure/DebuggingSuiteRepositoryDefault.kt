/*
 * Holds the debugging suite's state and runs its one-shot remote initialization. The host pushes
 * in the initialization request, app details, the SDK init result and a DataStore through setters,
 * and readers observe them through the exposed flows. init() proceeds only after
 * setInitializationRequest has been called. It fetches the init response and has setUp fan it out
 * to the mediation, network, A/B test and placement stores before it updates the status. The
 * opened flag is kept in memory and written to the DataStore whenever one is attached, so setting
 * it before setDataStore is not lost.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationResult
import com.drabenex.xmediator.core.domain.userproperties.UserProperties2
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.PlacementRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.MediationService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.PackageManagerService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdQualityConfiguration
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api.DebuggingSuiteInitApi
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto.DebuggingSuiteInitResponseDTO
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

internal class DebuggingSuiteRepositoryDefault(
    private val networkRepository: NetworkRepository,
    private val x3MNetworkRepository: X3MNetworkRepository,
    private val abTestService: ABTestService,
    private val mediationService: MediationService,
    private val debuggingSuiteApi: DebuggingSuiteInitApi,
    private val userPropertiesService: UserProperties2,
    private val coroutineDispatchers: AppDispatchers,
    private val packageManagerService: PackageManagerService,
    private val placementRepository: PlacementRepository
) : DebuggingSuiteRepository {

    private var dataStore: DataStore<Preferences>? = null
    /**
     * Null means the flag was never set in this process; setDataStore checks this to replay a set
     * that happened before any store was attached.
     */
    private var debuggingSuiteOpened: Boolean? = null

    private var initializationRequest: InitializationRequest? = null

    private val appDetailsState = MutableStateFlow<AppDetails?>(null)
    private val appDetailsFlow = appDetailsState

    /**
     * Cold flow: userId is read from userPropertiesService each time the flow is collected, not
     * when the repository is built, so each collector sees the value current at that moment.
     */
    private val userIdFlow = flow {
        emit(userPropertiesService.userProperties.userId)
    }

    /**
     * Two paths write this state: setInitializationResult sets SdkSucceeded or SdkFailed, and init
     * sets Initializing, then Succeeded or Failed. Whichever writes last is what collectors see.
     */
    private val initializationStatusState = MutableStateFlow<InitializationStatus>(InitializationStatus.SdkNotInitialized)
    private val initializationStatusFlow = initializationStatusState
    private val adQualityConfigurationState = MutableStateFlow<AdQualityConfiguration?>(null)
    private val adQualityConfigurationFlow = adQualityConfigurationState
    /**
     * Stays LOOMIT_SCOPE until a successful SDK result carries a non-null scope.
     */
    private var currentScope: String = LOOMIT_SCOPE

    override fun getUnityPackageManager(context: Context): String? {
        return packageManagerService.getAppInfoMetaDataFrom(context, "com.weldedor.xmediator.UNITY_PACKAGE_VERSION")
    }

    override val appDetails: Flow<AppDetails?> get() = appDetailsFlow
    override val userId: Flow<String?> get() = userIdFlow
    override val initializationStatus: Flow<InitializationStatus> get() = initializationStatusFlow
    override val adQualityConfiguration: Flow<AdQualityConfiguration?> get() = adQualityConfigurationFlow

    override fun init() {
        XMediatorLogger.debug(Category.DebuggingSuite) { initStateMessage(this) }
        // Without a request, init does nothing and schedules no retry; it has to be called again
        // after setInitializationRequest.
        val request = initializationRequest ?: return
        // Every other status, including Failed, SdkFailed and SdkSucceeded, lets a new attempt
        // start.
        if (initializationStatusState.value == InitializationStatus.Initializing ||
            initializationStatusState.value == InitializationStatus.Succeeded
        ) return

        XMediatorLogger.debug(Category.DebuggingSuite) { initializingMessage() }
        initializationStatusState.value = InitializationStatus.Initializing

        // init returns before the request completes, so callers follow the outcome through
        // initializationStatus.
        CoroutineScope(coroutineDispatchers.scopeContext.value).launch {
            try {
                val result = debuggingSuiteApi.find(
                    InitializationRequestDTO.from(request)
                )
                // A null response becomes an IllegalArgumentException that the catch below
                // handles, so the status ends as Failed. Succeeded is set only after every save in
                // setUp has returned.
                setUp(requireNotNull(result))
                initializationStatusState.value = InitializationStatus.Succeeded
                XMediatorLogger.debug(Category.DebuggingSuite) { "Debugging suite initialized" }
            } catch (ex: Throwable) {
                XMediatorLogger.debug(Category.DebuggingSuite) { "error: ${ex.message}" }
                initializationStatusState.value = InitializationStatus.Failed
            }
        }
    }

    /**
     * Example: with no result scope, or a scope of "mm", this returns true; any other scope string
     * returns false.
     */
    override fun isLoomitScope(): Boolean = currentScope == LOOMIT_SCOPE

    override fun setAppDetails(appDetails: AppDetails) {
        XMediatorLogger.debug(Category.DebuggingSuite) { initSettingsSetMessage() }
        appDetailsState.value = appDetails
    }

    /**
     * Example: setDebuggingSuiteOpened is called while no store is attached, so true is held only
     * in memory; when this method runs later, it writes true to the new store.
     */
    override fun setDataStore(dataStore: DataStore<Preferences>) {
        this.dataStore = dataStore
        val wasOpened = debuggingSuiteOpened
        if (wasOpened != null) {
            CoroutineScope(Dispatchers.IO).launch {
                this@DebuggingSuiteRepositoryDefault.dataStore?.edit { prefs ->
                    prefs[debuggingSuiteOpenedKey] = wasOpened
                    XMediatorLogger.info(Category.DebuggingSuite) { "Debugging suite opened flag persisted" }
                }
            }
        }
    }

    /**
     * The in-memory flag is set before the write, so if no store is attached yet the edit is
     * skipped here and replayed by setDataStore.
     */
    override fun setDebuggingSuiteOpened() {
        debuggingSuiteOpened = true
        CoroutineScope(Dispatchers.IO).launch {
            dataStore?.edit { prefs ->
                prefs[debuggingSuiteOpenedKey] = true
                XMediatorLogger.info(Category.DebuggingSuite) { "Debugging suite opened flag persisted" }
            }
        }
    }

    override fun setInitializationRequest(initializationRequest: InitializationRequest) {
        this.initializationRequest = initializationRequest
    }

    /**
     * On error, only the status changes: currentScope, the saved X3M networks and the ad quality
     * configuration keep their earlier values.
     */
    override fun setInitializationResult(result: Either<InitResult.Error, InitializationResult>) {
        if (result is Either.Success) {
            initializationStatusState.value = InitializationStatus.SdkSucceeded
            // A null scope leaves the current one in place instead of resetting it to
            // LOOMIT_SCOPE.
            result.value.scope?.let { scope -> currentScope = scope }
            x3MNetworkRepository.save(result.value.x3mNetworks)
            adQualityConfigurationState.value = result.value.adQualityConfiguration
        } else {
            initializationStatusState.value = InitializationStatus.SdkFailed
        }
        XMediatorLogger.debug(Category.DebuggingSuite) { initializationResultSetMessage() }
    }

    /**
     * Reads only the persisted preference, not the in-memory flag. It returns false when no store
     * is attached, when the store emits nothing, or when the key was never written.
     */
    override suspend fun wasDebuggingSuiteOpened(): Boolean {
        val storedDataStore = dataStore ?: return false
        val preferences = storedDataStore.data.firstOrNull() ?: return false
        return preferences[debuggingSuiteOpenedKey] ?: false
    }

    /**
     * Converts the init response and saves it into the domain stores: mediators first, one by one,
     * then networks, A/B tests and placements.
     */
    private suspend fun setUp(result: DebuggingSuiteInitResponseDTO) {
        val debuggingSuiteInitResponse = result.toDebuggingSuiteInitResponse()
        result.mediators.forEach { networkMediator ->
            val mediator = networkMediator.toMediator()
            // The mediator's own adapter is described by its single classname, wrapped in a
            // one-element list.
            val adapterInformation = AdapterInformation(
                id = networkMediator.id,
                classnames = listOf(networkMediator.classname)
            )
            // Each network class entry becomes its own AdapterInformation and keeps its full list
            // of adapter classnames.
            val networksAdapterInformation = networkMediator.networkClassnames.map { classnames ->
                AdapterInformation(
                    id = classnames.id,
                    classnames = classnames.adapterClassnames
                )
            }
            mediationService.save(
                mediator = mediator,
                adapterInformation = adapterInformation,
                adapterInformations = networksAdapterInformation,
            )
        }
        networkRepository.save(debuggingSuiteInitResponse.networks)
        abTestService.save(debuggingSuiteInitResponse.abTests)
        placementRepository.save(debuggingSuiteInitResponse.placements)
    }

    private companion object {
        /**
         * This name is the key under which the flag is persisted; changing it means values stored
         * earlier under the old key are no longer read.
         */
        val debuggingSuiteOpenedKey = booleanPreferencesKey("debugging_suite_opened")
        const val LOOMIT_SCOPE = "mm"

        /**
         * Takes the repository as a parameter so the companion can read its private request and
         * current status for the log line.
         */
        fun initStateMessage(repository: DebuggingSuiteRepositoryDefault) = "Init with request: ${repository.initializationRequest} and status: ${repository.initializationStatusState.value}"
        fun initializingMessage() = "Initializing Debugging suite"
        fun initSettingsSetMessage() = "Init settings set"
        fun initializationResultSetMessage() = "Initialization result set"
    }
}
