/*
 * Defines what the integration report screen reads and calls: flows of mediation info, share
 * events and SDK status, a cleanup hook, and a lookup by mediation name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.flow.Flow

internal interface LoomitIntegrationReportContract {

    val mediationInfo: Flow<List<MediationInfoUI>>

    val shareInfo: Flow<Unit>

    val initializationStatus: Flow<InitializationStatus>

    fun onCleared()
    fun onShareClicked()
    fun getMediationInfo(mediationName: String): MediationInfoUI?
}
