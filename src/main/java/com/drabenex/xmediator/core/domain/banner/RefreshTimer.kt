/*
 * A banner refresh countdown that advances in 250 ms steps inside a coroutine collecting the
 * visibility flow. start resets it, and pause makes the loop stop after its current step. resume
 * restarts it from the whole seconds left, rounded up, unless it has finished or was never
 * started.
 */
package com.drabenex.xmediator.core.domain.banner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Counts down a number of seconds, only while [visibilityFlow] says the banner is visible and the
 * timer is not paused; at zero it calls [onCountdownFinished].
 */
class RefreshTimer(
    coroutineContext: CoroutineContext,
    val taskName: String,
    val uuid: String,
    private val visibilityFlow: Flow<Boolean>,
) {
    private val scope = CoroutineScope(coroutineContext)
    private var job: Job? = null
    private var remainingMillis = 0L
    private var paused = false

    var countdownFinished = false
    var onCountdownFinished: (() -> Unit)? = null

    /** Runs [callback] once the countdown is over: now, if it already is. */
    fun setCallbackOnCountdownFinished(callback: () -> Unit) {
        onCountdownFinished = callback
        if (countdownFinished) callback()
    }

    fun start(seconds: Int) {
        job?.cancel()
        countdownFinished = false
        remainingMillis = seconds * 1000L
        job = scope.launch {
            // collectLatest cancels the running loop when visibility changes and re-enters it with
            // the new value, and the time left survives hidden periods in remainingMillis.
            visibilityFlow.collectLatest { visible ->
                while (visible && !paused && remainingMillis > 0) {
                    val step = minOf(TICK_MILLIS, remainingMillis)
                    delay(step)
                    remainingMillis -= step
                }
                // This is also reached when the loop stops because the banner is hidden or the
                // timer paused, and the flag makes the callback fire only once per start.
                if (remainingMillis <= 0 && !countdownFinished) {
                    countdownFinished = true
                    onCountdownFinished?.invoke()
                }
            }
        }
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
        if (!countdownFinished && job != null) {
            // Example: 1300 ms left restarts as 2 seconds.
            start(((remainingMillis + 999) / 1000).toInt())
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }

    private companion object {
        const val TICK_MILLIS = 250L
    }
}
