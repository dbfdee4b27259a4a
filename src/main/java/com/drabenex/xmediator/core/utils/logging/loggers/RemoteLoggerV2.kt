/*
 * Buffers filtered log lines in memory and sends them in batches to a remote logs endpoint. log()
 * filters each entry by the configuration, truncates it, stamps it with session and user ids and
 * pushes it into a bounded channel without suspending. init() starts a loop on the injected scope
 * that every five seconds drains whatever is queued and sends it as one request with app and
 * device details. The channel is the only state shared between callers of log() and that loop,
 * nothing is sent before init() runs, and cancel() ends the loop by cancelling the scope's job.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserProperties2
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.infrastructure.dto.AppInfo
import com.drabenex.xmediator.core.infrastructure.dto.DeviceInfoDto
import com.drabenex.xmediator.core.infrastructure.dto.LogEntry
import com.drabenex.xmediator.core.infrastructure.dto.LogRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import java.util.concurrent.CancellationException

@Suppress("TooGenericExceptionCaught")
internal class RemoteLoggerV2(
    private val test: Boolean,
    private val verbose: Boolean,
    private val configuration: RemoteLoggerConfiguration,
    private val logsApi: LogsApi,
    private val timeProvider: TimeProvider,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val userPropertiesService: UserProperties2,
    private val sessionParamsRepository: SessionParamsRepository,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) : Logger {

    /**
     * Attached to the publish coroutine so an escaping exception does not reach the scope's
     * default handler.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ ->
        // Exceptions from the publish loop are ignored
    }

    /**
     * Holds at most 10,000 entries, and when it is full a new send drops the oldest one, so a
     * burst of 10,001 lines before a flush keeps the newest 10,000.
     */
    private val logBuffer = Channel<LogEntry>(capacity = 10_000, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    override fun log(timestamp: Long?, category: Category, level: Level, message: String) {
        if (!configuration.allows(category, level)) {
            return
        }

        // A null maxMessageLength keeps the whole message, while a limit of 100 cuts a
        // 250-character message to its first 100 characters.
        val truncatedMessage = configuration.maxMessageLength?.let {
            message.take(it)
        } ?: message

        // trySend never suspends, so logging does not block the caller, and with DROP_OLDEST it
        // succeeds even on a full buffer, so its result is not checked.
        logBuffer.trySend(
            LogEntry(
                timestamp ?: timeProvider.now(),
                when (level) {
                    Level.DEBUG -> "DEBUG"
                    Level.INFO -> "INFO"
                    Level.WARN -> "WARN"
                    Level.ERROR -> "ERROR"
                    Level.NONE -> "NONE"
                },
                category.marker,
                sessionParamsRepository.sessionId(),
                userPropertiesService.userProperties.userId ?: "",
                truncatedMessage
            )
        )
    }

    override fun cancel() {
        // Cancels the whole job of the scope, so other coroutines launched on an injected scope
        // stop too, and a scope without a Job is left running.
        coroutineScope.coroutineContext[Job]?.cancel()
    }

    override suspend fun init() {
        coroutineScope.launch(exceptionHandler) {
            // The first send happens only after a full five-second delay.
            while (isActive) {
                delay(DELAY)
                try {
                    flush()
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Throwable) {
                    // ignore
                }
            }
        }
    }

    private suspend fun flush() {
        // The sequence keeps calling takeNextEntry until the channel is empty at that moment, so
        // one request carries everything queued. Entries already taken out are not put back if
        // send throws.
        val logs = generateSequence(::takeNextEntry).toList()

        if (logs.isEmpty()) {
            return
        }

        val request = buildRequest(logs)

        logsApi.send(request)
    }

    /**
     * tryReceive fails on an empty or closed channel, and getOrNull turns that failure into null,
     * which ends the sequence.
     */
    private fun takeNextEntry(): LogEntry? = logBuffer.tryReceive().getOrNull()

    /**
     * App and device details are read again for every batch, so a change between flushes appears
     * in the next request.
     */
    private suspend fun buildRequest(logs: List<LogEntry>): LogRequest {
        return LogRequest(
            appInfo =
                AppInfo(
                    id = appDetails.bundleId,
                    version = appDetails.version,
                    name = appDetails.name,
                    code = appDetails.build,
                    isTest = test,
                    isVerbose = verbose
                ),
            deviceInfo =
                deviceProvider.getDeviceInfo().let {
                    DeviceInfoDto(
                        model = it.model,
                        osVersion = it.osVersion,
                        appVersion = it.appVersion,
                        userAgent = it.userAgent,
                        country = it.country,
                        lang = it.language,
                        screenSize = it.screenSize,
                        carrier = it.carrier,
                        connectionType = it.connectionType
                    )
                },
            logs = logs
        )
    }

    companion object {
        /**
         * Pause in milliseconds between flushes.
         */
        private const val DELAY = 5_000L
    }
}
