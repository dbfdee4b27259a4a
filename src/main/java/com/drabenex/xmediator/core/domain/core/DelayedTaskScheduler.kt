package com.drabenex.xmediator.core.domain.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Runs one task after a delay in [scope]; scheduling again replaces the pending task. [name] and
 * [id] tag the task; at most [maxAttempts] tasks run before [RetryHandler] stops retrying.
 */
typealias RetryTask = DelayedTaskScheduler

class DelayedTaskScheduler(
    private val scope: CoroutineScope,
    val name: String,
    val id: String,
    val maxAttempts: Int,
) {
    /** A scheduler without an attempt limit, on [context] (the main thread when null). */
    constructor(context: CoroutineContext?, name: String, id: String) :
        this(CoroutineScope(SupervisorJob() + (context ?: Dispatchers.Main)), name, id, Int.MAX_VALUE)

    private var job: Job? = null

    fun schedule(delayMillis: Long, task: () -> Unit) {
        // Cancelling first keeps at most one task pending. A task replaced before its delay ends
        // never runs.
        job?.cancel()
        job = scope.launch {
            // delay is cancellable, so a cancel during the wait stops the task before it starts.
            delay(delayMillis)
            task()
        }
    }
}
