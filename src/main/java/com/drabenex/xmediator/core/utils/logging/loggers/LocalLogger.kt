/*
 * Writes log lines to Android's Log when the local configuration allows the category and level.
 * Each accepted call launches a coroutine on the given scope that truncates the message to
 * maxMessageLength, formats it with the configured pattern, and then calls the Log method that
 * matches the level. init starts the formatter's initialisation in a coroutine and returns without
 * waiting for it.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import android.util.Log
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.LocalLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.service.LogsFormatterService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class LocalLogger(
    private val config: LocalLoggerConfiguration,
    private val logsFormatterService: LogsFormatterService,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) : Logger {

    /**
     * Drops exceptions from launched coroutines, so a failing format or write neither crashes nor
     * cancels the scope.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    override suspend fun init() {
        coroutineScope.launch(exceptionHandler) {
            logsFormatterService.init()
        }
    }

    override fun cancel() {
    }

    override fun log(
        timestamp: Long?,
        category: Category,
        level: Level,
        message: String,
    ) {
        if (config.allows(category, level)) {
            coroutineScope.launch(exceptionHandler) {
                // With a cap of 5, "hello world" becomes "hello", and a null cap keeps the full
                // message.
                val safeMessage = config.maxMessageLength?.let {
                    message.take(it)
                } ?: message
                val formattedMessage = logsFormatterService.format(config.pattern, timestamp, level, category, safeMessage)
                logLocal(level, category, formattedMessage)
            }
        }
    }

    private fun logLocal(level: Level, category: Category, formattedMesage: String) {
        // Every line is tagged with the category marker, so logcat output can be filtered per
        // category.
        val tag = "[XMed:${category.marker}]"
        when (level) {
            // NONE writes nothing, even though a NONE category level is already rejected by
            // allows.
            Level.NONE -> {}
            Level.DEBUG -> Log.d(tag, formattedMesage)
            Level.INFO -> Log.i(tag, formattedMesage)
            Level.WARN -> Log.w(tag, formattedMesage)
            Level.ERROR -> Log.e(tag, formattedMesage)
        }
    }
}
