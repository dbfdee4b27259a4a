package com.drabenex.xmediator.core.utils.logging.config

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

/**
 * Decides whether a log line of the given category and level passes.
 */
internal interface LoggerConfiguration {
    /**
     * True lets the line through. The category and the level are judged together.
     */
    fun allows(category: Category, level: Level): Boolean
}
