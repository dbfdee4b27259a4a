package com.drabenex.xmediator.core.domain.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs one task after a delay in [scope]; scheduling again replaces the pending task. [name] and
 * [id] tag the task; at most [maxAttempts] tasks run before [RetryHandler] stops retrying.
 */
class DelayedTaskScheduler(
    private val scope: CoroutineScope,
    val name: String,
    val id: String,
    val maxAttempts: Int,
) {
    private var job: Job? = null

    fun schedule(delayMillis: Long, task: () -> Unit) {
        job?.cancel()
        job = scope.launch {
            delay(delayMillis)
            task()
        }
    }
}
