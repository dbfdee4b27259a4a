/*
 * A coroutine in the given scope moves each message from the unlimited channel into a list under a
 * mutex. takeAll copies and clears that list under the same lock, so no message is lost between
 * copy and clear. Sending never suspends, and collecting stops when the scope is cancelled or the
 * channel is closed.
 */
package com.drabenex.xmediator.core.domain.papertrail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Collects the messages sent to [channel] until [takeAll] drains them as one batch.
 */
class PapertrailBuffer(scope: CoroutineScope) {

    class LogMessage(val message: String)

    val channel = Channel<LogMessage>(Channel.UNLIMITED)

    private val mutex = Mutex()
    private val messages = mutableListOf<String>()

    init {
        scope.launch {
            for (log in channel) {
                mutex.withLock { messages += log.message }
            }
        }
    }

    suspend fun takeAll(): List<String> = mutex.withLock {
        messages.toList().also { messages.clear() }
    }
}
