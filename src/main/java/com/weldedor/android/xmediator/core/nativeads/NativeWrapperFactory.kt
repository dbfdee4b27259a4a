package com.weldedor.android.xmediator.core.nativeads

import com.drabenex.xmediator.core.domain.core.DelayedTaskScheduler
import com.drabenex.xmediator.core.domain.core.RetryHandler
import com.drabenex.xmediator.core.infrastructure.providers.RandomUuidGenerator
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.infrastructure.repositories.RetryDefaults
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Each wrapper gets its own RetryTask with a fresh UUID, so retries for different placements are
 * scheduled separately.
 */
internal class NativeWrapperFactory(
    private val eventNotifier: NativeEventNotifier,
    private val uuidGenerator: UuidGenerator = RandomUuidGenerator()
) {

    fun create(placementId: String) =
        NativeWrapper(
            eventNotifier, placementId, RetryHandler(
                backoff =  RetryDefaults.backoff,
                DelayedTaskScheduler(CoroutineScope(SupervisorJob() + Dispatchers.Main), "Native-SI-Retry", uuidGenerator.generate(), Int.MAX_VALUE)
            )
        )
}
