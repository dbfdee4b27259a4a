/*
 * Holds remote logger settings: the server, a pattern, an optional length cap and a category
 * filter that answers every allows call, while isValidUrl forwards to the server's URL check.
 */
package com.drabenex.xmediator.core.utils.logging.config

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

internal class RemoteLoggerConfiguration(
    val server: ServerConfiguration,
    val pattern: String,
    private val categoryLoggerConfiguration: CategoryLoggerConfiguration,
    val maxMessageLength: Int?,
) : LoggerConfiguration {
    val isValidUrl get() = server.isValidUrl()
    override fun allows(category: Category, level: Level) = categoryLoggerConfiguration.allows(category, level)
}
