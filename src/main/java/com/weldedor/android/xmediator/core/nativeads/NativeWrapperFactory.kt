/*
 * Builds one NativeWrapper per placement, all sharing the same event notifier. Each wrapper gets
 * its own RetryPolicy with the default backoff and a RetryTask named "Native-SI-Retry" with a
 * freshly generated id. Supplying a different uuidGenerator makes those ids predictable.
 */
package com.weldedor.android.xmediator.core.nativeads

import com.drabenex.xmediator.core.domain.core.RetryPolicy
import com.drabenex.xmediator.core.domain.core.RetryTask
import com.drabenex.xmediator.core.infrastructure.providers.RandomUuidGenerator
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.infrastructure.repositories.RetryDefaults

internal class NativeWrapperFactory(
    private val eventNotifier: NativeEventNotifier,
    private val uuidGenerator: UuidGenerator = RandomUuidGenerator()
) {

    /**
     * Each call yields an independent wrapper and retry task, even for a placement id already
     * used.
     */
    fun create(placementId: String) =
        NativeWrapper(
            eventNotifier, placementId, RetryPolicy(
                backoff =  RetryDefaults.backoff,
                RetryTask(context = null, "Native-SI-Retry", uuidGenerator.generate())
            )
        )
}
