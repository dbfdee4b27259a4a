/*
 * Serves the report contract for the not-initialized case. The status flow emits SdkNotInitialized
 * once, and the other flows complete without emitting. Every call does nothing or returns null, so
 * the screen needs no special handling.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

internal class LoomitIntegrationReportNotInitialized : LoomitIntegrationReportContract {
    override val mediationInfo: Flow<List<MediationInfoUI>> = emptyFlow()
    override val shareInfo: Flow<Unit> = emptyFlow()
    override val initializationStatus: Flow<InitializationStatus> =
        flowOf(InitializationStatus.SdkNotInitialized)

    override fun onCleared() {
    }

    override fun onShareClicked() {
    }

    override fun getMediationInfo(mediationName: String): MediationInfoUI? = null
}
