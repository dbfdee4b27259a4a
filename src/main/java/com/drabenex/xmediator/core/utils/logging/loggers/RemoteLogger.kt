/*
 * Logger that filters messages by category and level, then formats each accepted one and forwards
 * it to a PapertrailLogger off the calling thread. log returns at once, since every accepted
 * message gets its own coroutine on the injected scope. That coroutine truncates the text, formats
 * it with the configured pattern and hands it to the HTTP logger, so messages may reach it out of
 * order. Failures inside these coroutines go to a shared handler that ignores them.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.service.LogsFormatterService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

internal class RemoteLogger(private val config: RemoteLoggerConfiguration,
                            private val logsFormatterService: LogsFormatterService,
                            private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
                            okHttpClient: OkHttpClient,
                            private val papertrailLogger: PapertrailLogger? = buildHttpLogger(config, okHttpClient)) : Logger {

    private val exceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, _ ->
        // Errors are ignored.
    }

    override suspend fun init() {
        // The formatter's init runs in the background, so this init returns before it completes.
        coroutineScope.launch(exceptionHandler) {
            logsFormatterService.init()
        }
    }

    override fun log(
        timestamp: Long?,
        category: Category,
        level: Level,
        message: String,
    ) {
        if (config.allows(category, level)) {
            coroutineScope.launch(exceptionHandler) {
                // A null maxMessageLength keeps the whole text; with 5, "abcdefgh" becomes
                // "abcde".
                val parsedMessage = config.maxMessageLength?.let { message.take(it) } ?: message
                val formattedMessage = logsFormatterService.format(config.pattern, timestamp, level, category, parsedMessage)
                papertrailLogger?.log(formattedMessage)
            }
        }
    }

    /**
     * Coroutines already launched and the PapertrailLogger keep running, because the scope is
     * never cancelled here.
     */
    override fun cancel() {
        // no-op
    }
}

/**
 * Null when the configured endpoint is not a usable http(s) URL, so RemoteLogger drops its lines.
 */
private fun buildHttpLogger(config: RemoteLoggerConfiguration, okHttpClient: OkHttpClient): PapertrailLogger? =
    if (config.isValidUrl) PapertrailLogger(config.server.endpoint, config.server.token, okHttpClient) else null
