/*
 * Logger service used before real initialization. It forwards every message to a CacheLogger and
 * has nothing to set up.
 */
package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.loggers.CacheLogger

internal class NotInitializedLoggerService(
    val cacheLogger: CacheLogger = CacheLogger()
) : LoggerService {

    suspend override fun init() {
        // Nothing to initialize
    }

    /**
     * Drops the timestamp and passes the message lambda on unevaluated.
     */
    override fun log(timestamp: Long?, category: Category, verbosity: Level, message: () -> String) {
        cacheLogger.log(category, verbosity, message)
    }

    override fun clear() {
        cacheLogger.clear()
    }
}
