/*
 * Global entry point for logging. Every call goes to the current LoggerService, which starts as a
 * caching not-initialized service. The first call of startWith or startWithInitFailed swaps in the
 * real service or a disabled one and empties the cache. Later calls of either method do nothing.
 */
package com.drabenex.xmediator.core.utils.logging

import androidx.annotation.VisibleForTesting
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.drabenex.xmediator.core.utils.logging.service.DefaultLoggerService
import com.drabenex.xmediator.core.utils.logging.service.DisabledLoggerService
import com.drabenex.xmediator.core.utils.logging.service.LoggerService
import com.drabenex.xmediator.core.utils.logging.service.NotInitializedLoggerService
import java.util.concurrent.atomic.AtomicBoolean

object XMediatorLogger {

    private val notInitializedService = NotInitializedLoggerService()

    private var service: LoggerService = notInitializedService

    /**
     * Lets only one of the two start methods make the switch away from the not-initialized
     * service, even if they run at the same time.
     */
    private val initialized = AtomicBoolean(false)

    /**
     * For tests: clears the current service and puts the not-initialized service back in place.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun clear() {
        service.clear()
        service = notInitializedService
    }

    fun debug(category: Category = Category.default, message: () -> String) {
        service.log(timestamp = null, category, verbosity = Level.DEBUG, message = message)
    }

    fun error(category: Category = Category.default, message: () -> String) {
        service.log(timestamp = null, category, verbosity = Level.ERROR, message = message)
    }

    fun info(category: Category = Category.default, message: () -> String) {
        service.log(timestamp = null, category, verbosity = Level.INFO, message = message)
    }

    internal suspend fun startWith(test: Boolean, verbose: Boolean, config: LoggersConfiguration) {
        if (initialized.compareAndSet(false, true)) {
            // Logs keep going to the cache until the new service has finished initializing
            val defaultService = DefaultLoggerService(test, verbose, config)
            defaultService.init()
            service = defaultService

            // Replays the cached entries into the new service, keeping their original timestamp,
            // category and level, before the cache is cleared.
            notInitializedService.cacheLogger.cache.forEach {
                service.log(it.timestamp, it.category, it.level, it.message)
            }

            notInitializedService.clear()
        }
    }

    /**
     * Used when initialization fails. Logging is switched off, and cached entries are dropped
     * without being replayed.
     */
    internal fun startWithInitFailed() {
        if (initialized.compareAndSet(false, true)) {
            service = DisabledLoggerService()
            notInitializedService.clear()
        }
    }

    fun warning(category: Category = Category.default, message: () -> String) {
        service.log(timestamp = null, category, verbosity = Level.WARN, message = message)
    }
}
