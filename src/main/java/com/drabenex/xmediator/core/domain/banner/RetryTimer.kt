/*
 * Delays one task by a number of seconds, ticking 250 ms at a time in a coroutine. Pausing cancels
 * the coroutine but keeps the remaining time and the task, so resume continues where it stopped.
 * cancel drops the task.
 */
package com.drabenex.xmediator.core.domain.banner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Runs a task after a number of seconds; the countdown stops while paused.
 */
class RetryTimer(
    coroutineContext: CoroutineContext,
    val taskName: String,
    val uuid: String,
) {
    private val scope = CoroutineScope(coroutineContext)
    private var job: Job? = null
    private var remainingMillis = 0L
    private var task: (() -> Unit)? = null
    private var paused = false

    fun schedule(seconds: Int, task: () -> Unit) {
        this.task = task
        remainingMillis = seconds * 1000L
        // While paused the task is only stored, and resume starts it.
        if (!paused) run()
    }

    private fun run() {
        job?.cancel()
        val pending = task ?: return
        job = scope.launch {
            while (remainingMillis > 0) {
                val step = minOf(TICK_MILLIS, remainingMillis)
                delay(step)
                remainingMillis -= step
            }
            // Cleared before running so a later resume does not run the same task again.
            task = null
            pending()
        }
    }

    fun pause() {
        paused = true
        job?.cancel()
    }

    fun resume() {
        paused = false
        if (task != null) run()
    }

    fun cancel() {
        job?.cancel()
        job = null
        task = null
    }

    private companion object {
        const val TICK_MILLIS = 250L
    }
}
