/*
 * Holds one cached log entry: its timestamp, category, level and a message supplier that has not
 * yet been evaluated.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

internal class CachedLog(
    val timestamp: Long,
    val category: Category,
    val level: Level,
    val message: () -> String,
)
