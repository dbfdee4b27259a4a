/*
 * Feeds the integration report screen from two use cases. At construction it launches two
 * coroutines on the given scope: one copies every status from GetInitializationStatus into a
 * StateFlow, and the other stores the single list from GetMediationsInfo. Screen code reads both
 * StateFlows and looks up entries in the last stored list. onCleared cancels the scope, so
 * anything launched afterwards never runs.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation

import com.drabenex.xmediator.core.utils.AppDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetMediationsInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class LoomitIntegrationReportViewModel(
    private val mediationsInfoUseCase: GetMediationsInfo,
    private val initializationStatusUseCase: GetInitializationStatus,
    private val scope: CoroutineScope = CoroutineScope(AppDispatchers().main)
) : LoomitIntegrationReportContract {

    /**
     * Starts empty until the use case returns, so getMediationInfo yields null before then.
     */
    private val mediationsInfoState = MutableStateFlow<List<MediationInfoUI>>(emptyList())
    override val mediationInfo: StateFlow<List<MediationInfoUI>> = mediationsInfoState
    private val initializationStatusState =
        MutableStateFlow<InitializationStatus>(InitializationStatus.SdkNotInitialized)
    override val initializationStatus: StateFlow<InitializationStatus> = initializationStatusState
    override val shareInfo: SharedFlow<Unit> = MutableSharedFlow<Unit>().asSharedFlow()

    init {
        scope.launch {
            initializationStatusUseCase.execute()
                .collect { result ->
                    initializationStatusState.value = result
                }
        }
        // Runs alongside status collection, and execute returns a list once rather than a flow.
        scope.launch {
            mediationsInfoUseCase.execute()
                .also { mediationsInfoState.value = it }
        }
    }

    override fun onCleared() {
        scope.cancel()
    }

    override fun onShareClicked() {
        scope.launch {
            val list = mediationsInfoState.value
        }
    }

    /**
     * Compares names exactly and case-sensitively, returning the first match or null.
     */
    override fun getMediationInfo(mediationName: String): MediationInfoUI? =
        mediationsInfoState.value.firstOrNull { it.name == mediationName }
}
