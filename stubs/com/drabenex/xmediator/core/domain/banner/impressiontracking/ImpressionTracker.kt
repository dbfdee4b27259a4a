// Stand-in for the ad service's banner impression tracker (viewability, not rebuilt): an impression
// succeeds once the banner's view has been on screen for the configured time without interruption.
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.domain.banner.AdShownState
import com.drabenex.xmediator.core.domain.banner.Viewable
import com.drabenex.xmediator.core.infrastructure.repositories.ViewabilityConfigurationService.ViewabilityConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

sealed class ImpressionResult {
    object Success : ImpressionResult()
    data class Failure(val code: Int, val message: String) : ImpressionResult()
}

class ImpressionTracker(val uuid: String) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var job: Job? = null

    fun track(viewable: Viewable, configuration: ViewabilityConfiguration, onResult: (ImpressionResult) -> Unit) {
        job?.cancel()
        job = scope.launch {
            viewable.beingShownFlow.collectLatest { state ->
                if (state == AdShownState.Shown) {
                    delay(configuration.minimumDisplayMillis)
                    onResult(ImpressionResult.Success)
                    job?.cancel()
                }
            }
        }
    }

    fun resetVisibility() {
        job?.cancel()
        job = null
    }
}

fun interface ImpressionTrackerFactory {
    fun create(uuid: String): ImpressionTracker?
}

class DefaultImpressionTrackerFactory : ImpressionTrackerFactory {
    override fun create(uuid: String): ImpressionTracker = ImpressionTracker(uuid)
}
