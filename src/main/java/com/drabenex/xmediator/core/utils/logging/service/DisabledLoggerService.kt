package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

/**
 * Used after a failed initialization: every line is dropped and no message is built.
 */
internal class DisabledLoggerService : LoggerService {

    override suspend fun init() {
        // Nothing to initialize
    }

    /**
     * message is never invoked, so no work or side effect inside the lambda takes place.
     */
    override fun log(timestamp: Long?, category: Category, verbosity: Level, message: () -> String) {
        // Logging disabled
    }

    override fun clear() {
        // Nothing to clear
    }
}
