package com.drabenex.xmediator.core.domain.core

/**
 * Schedules a retry with the next delay of [backoff]; a success resets [backoff] and
 * [currentDelay].
 */
class RetryHandler(
    val backoff: Backoff,
    private val scheduler: DelayedTaskScheduler,
) {
    var currentDelay: Long = 0L

    fun schedule(task: () -> Unit) {
        if (backoff.attempts >= scheduler.maxAttempts) return
        currentDelay = backoff.next()
        scheduler.schedule(currentDelay, task)
    }
}
