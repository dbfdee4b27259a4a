/*
 * Fans each log line out to a fixed list of loggers, optionally dropping consecutive repeats
 * first. log builds the text lazily and checks it against the shared deduplicator under a lock. It
 * may then write a summary of the dropped repeats before writing the line itself to every logger.
 * init starts every logger, and clear cancels them and resets the deduplicator. The toggles read
 * in buildLoggers apply only when a service is created, while the deduplicator toggles are read on
 * every log call.
 */
package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.core.SystemTimeProvider
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.drabenex.xmediator.core.utils.logging.loggers.LocalLogger
import com.drabenex.xmediator.core.utils.logging.loggers.LogMessageDeduplicator
import com.drabenex.xmediator.core.utils.logging.loggers.LogMessageStatus
import com.drabenex.xmediator.core.utils.logging.loggers.RemoteLogger
import com.drabenex.xmediator.core.utils.logging.loggers.RemoteLoggerV2

/**
 * Sends every line to the loggers the configuration enables: a local one (Logcat) when config.local
 * is set, a remote one when config.remote is set and remote logging is not toggled off. Each logger
 * filters by its own category configuration.
 */
internal class DefaultLoggerService(
    test: Boolean,
    verbose: Boolean,
    config: LoggersConfiguration,
    private val loggers: List<Logger> = buildLoggers(test, verbose, config),
    private val deduplicator: LogMessageDeduplicator = LogMessageDeduplicator(),
) : LoggerService {

    /**
     * Loggers are initialized one after another in list order, local before remote, within this
     * single suspend call.
     */
    override suspend fun init() {
        loggers.forEach { it.init() }
    }

    /**
     * A null timestamp is passed through to every logger unchanged.
     */
    override fun log(timestamp: Long?, category: Category, verbosity: Level, message: () -> String) {
        // With no logger, or at NONE, the message is never built.
        if (loggers.isEmpty() || verbosity == Level.NONE) {
            return
        }
        // The lambda runs once, and the same text serves both the repeat check and the write.
        val text = message()
        if (XMediatorToggles.isLogMessageDeduplicatorEnabled) {
            // A repeat of the previous line is dropped; with the status toggle the next different
            // line is preceded by how many repeats were dropped.
            val status = synchronized(deduplicator) {
                // The lock is shared with clear, so a reset never interleaves with a check. Only
                // the status path can yield AfterDuplicates; without it, dropped repeats are never
                // summarized.
                if (XMediatorToggles.isLogMessageDeduplicatorStatusEnabled) {
                    deduplicator.getStatus(category, text)
                } else if (deduplicator.isDuplicate(category, text)) {
                    LogMessageStatus.Duplicate
                } else {
                    LogMessageStatus.Unique
                }
            }
            // The summary takes the earlier message's category but the current line's level and
            // timestamp. For example, three dropped repeats give "Previous message repeated 3
            // times: …" just before the new line.
            when (status) {
                // A repeated line reaches no logger at all.
                LogMessageStatus.Duplicate -> return
                is LogMessageStatus.AfterDuplicates -> write(
                    timestamp,
                    status.previousMessage.category,
                    verbosity,
                    "Previous message repeated ${status.duplicateCount} times: ${status.previousMessage.message}"
                )
                LogMessageStatus.Unique -> Unit
            }
        }
        // Reached for unique lines after any summary, and for every line when deduplication is
        // toggled off.
        write(timestamp, category, verbosity, text)
    }

    /**
     * The level is passed through unchanged, and each logger gets every line in list order.
     */
    private fun write(timestamp: Long?, category: Category, level: Level, message: String) {
        loggers.forEach { it.log(timestamp, category, level, message) }
    }

    /**
     * Cancelling covers every logger. The reset takes the same lock as log, so repeat tracking
     * restarts cleanly.
     */
    override fun clear() {
        loggers.forEach { it.cancel() }
        synchronized(deduplicator) { deduplicator.reset() }
    }
}

/**
 * The formatter and the remote loggers take their app, device, user and session details from the
 * SDK's dependency container.
 */
private fun buildLoggers(test: Boolean, verbose: Boolean, config: LoggersConfiguration): List<Logger> {
    // A null section means that logger is not wanted.
    val local = config.local
    // A remote configuration sent by the server is discarded while remote logging is toggled off.
    val remote = config.remote?.takeUnless { XMediatorToggles.isRemoteLoggingDisabled }
    // With no logger wanted, nothing is read from DependencyContainer, and log later returns
    // before building any message.
    if (local == null && remote == null) {
        return emptyList()
    }
    // One clock is shared by the formatter and RemoteLoggerV2.
    val timeProvider = SystemTimeProvider()
    // The formatter is built whenever any logger exists, even if only RemoteLoggerV2 ends up using
    // none of it.
    val formatter = LogsFormatterService(
        test = test,
        verbose = verbose,
        appDetails = DependencyContainer.appDetails.value,
        application = DependencyContainer.application(),
        timeProvider = timeProvider,
        userPropertiesService = DependencyContainer.userPropertiesService.value,
        xifaProvider = DependencyContainer.xifaProvider.value,
        sessionParamsRepository = DependencyContainer.sessionParamsRepository.value,
        deviceProvider = DependencyContainer.deviceProvider.value,
    )
    // listOfNotNull drops the absent loggers and keeps local ahead of remote, which fixes the
    // order of init and writes.
    return listOfNotNull(
        local?.let { LocalLogger(it, formatter) },
        remote?.let {
            // This toggle is read once here, so switching it later does not swap the remote logger
            // of an existing service.
            if (XMediatorToggles.isRemoteLoggerV2Enabled) {
                RemoteLoggerV2(
                    test = test,
                    verbose = verbose,
                    configuration = it,
                    logsApi = DependencyContainer.logsApi.value,
                    timeProvider = timeProvider,
                    appDetails = DependencyContainer.appDetails.value,
                    deviceProvider = DependencyContainer.deviceProvider.value,
                    userPropertiesService = DependencyContainer.userPropertiesService.value,
                    sessionParamsRepository = DependencyContainer.sessionParamsRepository.value,
                )
            } else {
                // The older remote logger reuses the shared formatter and the container's OkHttp
                // client.
                RemoteLogger(it, formatter, okHttpClient = DependencyContainer.okHttpClient.value)
            }
        },
    )
}
