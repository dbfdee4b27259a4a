/*
 * Adapts callback-style APIs to suspending calls: the block gets a SafeContinuation wrapping the
 * coroutine's continuation and resumes it when its callback fires.
 */
package com.drabenex.xmediator.core.utils

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Delegates to the single-argument overload.
 */
internal suspend inline fun <T> wrapCallback(
    context: CoroutineContext,
    noinline block: (SafeContinuation<T>) -> Unit,
): T = wrapCallback(block)

internal suspend inline fun <T> wrapCallback(
    noinline block: (SafeContinuation<T>) -> Unit,
): T =
    suspendCancellableCoroutine {
        runBlock(block, it)
    }

/**
 * A throw from block is only forwarded while the continuation is still active, and safeCall logs
 * and swallows any failure from that resume.
 */
private fun <T> runBlock(block: (SafeContinuation<T>) -> Unit, continuation: CancellableContinuation<T>) {
    try {
        block(CallbackContinuation(continuation))
    } catch (e: Throwable) {
        if (continuation.isActive) {
            safeCall {
                continuation.resumeWithException(e)
            }
        }
    }
}
