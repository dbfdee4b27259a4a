/*
 * Declares a suspending mapping from one adapter's information to its adapter status, which
 * MediationService calls for each adapter.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterInformation
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.AdapterStatus

interface AdapterStatusMapperService {
    suspend fun mapStatus(adapterInformation: AdapterInformation): AdapterStatus
}
