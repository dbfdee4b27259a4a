/*
 * Pairs a local output pattern and an optional message length cap with a category filter, which
 * answers every allows check.
 */
package com.drabenex.xmediator.core.utils.logging.config

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

internal class LocalLoggerConfiguration(
    val pattern: String,
    private val categoryLoggerConfiguration: CategoryLoggerConfiguration,
    val maxMessageLength: Int?,
) : LoggerConfiguration {

    override fun allows(category: Category, level: Level) = categoryLoggerConfiguration.allows(category, level)
}
