package com.drabenex.xmediator.core.utils

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Handed to callback-style code by wrapCallback; resume may be called from any thread and any
 * number of times, only the first call counts.
 */
internal interface SafeContinuation<T> {
    fun resume(value: T)
}

/**
 * Resumes the wrapped continuation once; later calls, or calls after cancellation, are dropped, so
 * a network SDK that fires its callback twice cannot crash the caller.
 */
internal class CallbackContinuation<T>(
    private val continuation: CancellableContinuation<T>,
) : SafeContinuation<T> {

    private val resumed = AtomicBoolean(false)

    override fun resume(value: T) {
        // isActive is checked first, so a call after cancellation leaves the flag unset.
        // compareAndSet lets only one of two racing calls resume, because resuming a continuation
        // twice throws.
        if (continuation.isActive && resumed.compareAndSet(false, true)) {
            continuation.resume(value)
        }
    }
}
