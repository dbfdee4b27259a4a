/*
 * Records a viewer event stamped with the current time, but only when the event-viewer toggle is
 * on and the device qualifies. The uuid and lifecycleId come from the caller, while session,
 * placement, ad type, load result and show details are copied from the payload.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository

internal class SaveViewerEvent(
    private val timeProvider: TimeProvider,
    private val eventViewerRepository: EventViewerRepository,
    private val testDeviceSettingsRepository: TestDeviceSettingsRepository,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
) {
    suspend fun execute(uuid: String?, lifecycleId: String?, type: ViewerEvent.Type, payload: EventPayload) {
        // Checked first, so a disabled toggle skips both repository queries below.
        if (!XMediatorToggles.isDebuggingSuiteEventViewerEnabled) return

        // Saving goes ahead if the suite was opened at some point or the device is a test device;
        // the event is dropped only when both are false.
        if (!debuggingSuiteRepository.wasDebuggingSuiteOpened() && !testDeviceSettingsRepository.isTestDevice()) return

        eventViewerRepository.saveEvent(
            event = ViewerEvent(
                createdAt = timeProvider.now(),
                sessionId = payload.sessionId,
                placementId = payload.placementId,
                uuid = uuid,
                lifecycleId = lifecycleId,
                type = type,
                adType = payload.adType,
                loadResult = payload.loadResult,
                showDetails = payload.showDetails,
            ),
        )
    }
}
