package com.drabenex.xmediator.core.domain.core

/**
 * Schedules a retry with the next delay of [backoff]; a success resets [backoff] and
 * [currentDelay].
 */
typealias RetryPolicy = RetryHandler

class RetryHandler(
    val backoff: Backoff,
    private val scheduler: DelayedTaskScheduler,
) {
    var currentDelay: Long = 0L

    /** The native wrapper's name for [currentDelay]. */
    var delay: Long by this::currentDelay

    fun schedule(task: () -> Unit) {
        // Once the backoff's attempts reach maxAttempts, further calls are ignored until the
        // backoff is reset.
        if (backoff.attempts >= scheduler.maxAttempts) return
        currentDelay = backoff.next()
        scheduler.schedule(currentDelay, task)
    }
}
