package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

/**
 * Where XMediatorLogger sends its lines. message is only evaluated by a service that writes it.
 */
internal interface LoggerService {

    suspend fun init()

    /**
     * A null timestamp marks a live log; replayed cached entries carry their original one.
     */
    fun log(timestamp: Long?, category: Category, verbosity: Level, message: () -> String)

    /**
     * In the default service, this cancels every logger and resets the repeat detection.
     */
    fun clear()
}
