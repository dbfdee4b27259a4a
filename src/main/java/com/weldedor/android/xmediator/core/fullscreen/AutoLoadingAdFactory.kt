package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.domain.core.DelayedTaskScheduler
import com.drabenex.xmediator.core.domain.core.RetryHandler
import com.drabenex.xmediator.core.infrastructure.repositories.DefaultRetryPolicies
import com.drabenex.xmediator.core.utils.short
import java.util.UUID
import r4.O
import r4.X0_2
import r4.e0_2

/**
 * Builds one auto-reloading ad per placement, all sharing the same wrapper factory.
 */
internal class AutoLoadingAdFactory<T : Any>(
    private val fullscreenWrapperFactory: FullscreenWrapperFactory<T>,
) {
    fun create(placementId: String): AutoLoadingFullscreen<T> {
        // Each created ad gets its own scope and its own retry handler, so one placement's retry
        // backoff never affects another placement.
        val scope = O.a(X0_2.b(null, 1, null).plus(e0_2.c()))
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
