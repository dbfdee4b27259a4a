/*
 * Builds the ad-quality UI state once, off the caller's thread. On construction it launches a
 * coroutine that checks the feature toggle, the service type and the stored configuration. It then
 * publishes either Disabled or an Enabled summary to a state flow. Collectors see NotInitialized
 * until that coroutine finishes, and onCleared cancels the scope, which stops the load if it is
 * still running.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation

import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.EmptyAdQualityService
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.getAdQualityConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class AdQualityViewModel(
    private val adQualityService: AdQualityService,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val coroutineScope: CoroutineScope = CoroutineScope(AppDispatchers().default)
) : AdQualityContract {

    private val mutableUiState = MutableStateFlow<AdQualityUI>(AdQualityUI.NotInitialized)
    override val adQualityUI: Flow<AdQualityUI> = mutableUiState

    /**
     * The launch happens at construction, so the state is replaced exactly once when
     * createInitialState returns.
     */
    init {
        coroutineScope.launch {
            mutableUiState.value = createInitialState()
        }
    }

    private suspend fun createInitialState(): AdQualityUI {
        // Both cheap checks return before the repository is read.
        if (!XMediatorToggles.isAdQualityEnabled) return AdQualityUI.Disabled
        if (adQualityService is EmptyAdQualityService) return AdQualityUI.Disabled
        
        // first() suspends until the repository emits, then takes that single configuration and
        // ignores later changes.
        val adQualityConfig = debuggingSuiteRepository.getAdQualityConfiguration().first()
        // A null configuration and a null className both lead to Disabled.
        val properties = adQualityConfig?.className ?: return AdQualityUI.Disabled
        
        // For example, "a.b.Tracker" gives "Tracker"; a name with no dot is kept whole.
        val name = properties.substringAfterLast('.')
        val integrationTools = buildIntegrationTools(properties)
        
        return AdQualityUI.Enabled(
            name = name,
            sdkVersion = adQualityService.sdkVersion,
            adapterVersion = adQualityService.adapterVersion,
            integrationTools = integrationTools
        )
    }

    private fun buildIntegrationTools(properties: String): List<IntegrationTool> {
        // The match ignores case; any other class name yields an empty tool list.
        if (!properties.contains("AppHarbr", ignoreCase = true)) return emptyList()
        
        return listOf(
            IntegrationTool("AdMob Dashboard") { openDashboard("admob") },
            IntegrationTool("GAM Dashboard") { openDashboard("gam") },
            IntegrationTool("LevelPlay Dashboard") { openDashboard("levelplay") },
            IntegrationTool("MAX Dashboard") { openDashboard("max") }
        )
    }

    private fun openDashboard(dashboardType: String) {
        // Resolved reflectively; any failure is ignored.
        try {
            val utilsClass = Class.forName("com.weldedor.xmediator.tools.appharbr.utils.AppHarbrUtilsKt")
            val method = utilsClass.getMethod("openIntegrationDashboard", String::class.java)
            // The receiver is null because the call targets a static method.
            method.invoke(null, dashboardType)
        } catch (e: Exception) {
        }
    }

    override fun onCleared() {
        // After cancellation the scope runs no further work, and the state keeps its last value.
        coroutineScope.cancel()
    }
}
