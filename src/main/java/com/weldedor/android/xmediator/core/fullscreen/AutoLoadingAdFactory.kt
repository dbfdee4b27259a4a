/*
 * Builds one AutoLoadingFullscreen per placement. Each ad gets its own RetryHandler, which pairs
 * the failed-request retry policy with a DelayedTaskScheduler.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.domain.core.DelayedTaskScheduler
import com.drabenex.xmediator.core.domain.core.RetryHandler
import com.drabenex.xmediator.core.infrastructure.repositories.DefaultRetryPolicies
import com.drabenex.xmediator.core.utils.short
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal class AutoLoadingAdFactory<T : Any>(
    private val fullscreenWrapperFactory: FullscreenWrapperFactory<T>,
) {
    fun create(placementId: String): AutoLoadingFullscreen<T> {
        // A new scope is made on each call, so each ad's retry tasks run on the main dispatcher,
        // and SupervisorJob keeps one failing task from cancelling the others.
        val scope = CoroutineScope(SupervisorJob().plus(Dispatchers.Main))
        return AutoLoadingFullscreen(
            fullscreenWrapperFactory = fullscreenWrapperFactory,
            placementId = placementId,
            retry = RetryHandler(
                DefaultRetryPolicies.failedRequestRetry,
                DelayedTaskScheduler(scope, "autoload-retry", UUID.randomUUID().short(), 18)
            )
        )
    }
}
