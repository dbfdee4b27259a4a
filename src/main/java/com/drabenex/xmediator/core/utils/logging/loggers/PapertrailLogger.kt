/*
 * Batches log lines and sends them over HTTP. log pushes each message into a PapertrailBuffer
 * channel, and a coroutine started at construction drains that buffer on every tick and posts the
 * batch as newline-joined plain text. The buffer is given the same IO scope under a supervisor
 * job, and nothing here cancels that scope.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.domain.papertrail.PapertrailBuffer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit

internal class PapertrailLogger(
    private val host: String,
    private val token: String,
    okHttpClient: OkHttpClient
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val buffer = PapertrailBuffer(scope)
    private val api: PapertrailApi = Retrofit.Builder().baseUrl(
        if (host.endsWith("/")) host else "$host/"
    ).client(okHttpClient).build().create(PapertrailApi::class.java)

    init {
        val handler = CoroutineExceptionHandler { _, _ ->
            // Errors are ignored.
        }
        // Ticks every 5000 ms, with the first tick also after 5000 ms, so a line can wait about
        // five seconds before it is sent.
        val ticker = ticker(5000)
        scope.launch(handler) {
            ticker.consumeEach {
                // takeAll empties the buffer, so a failed send loses that batch.
                val logs = buffer.takeAll()
                if (logs.isNotEmpty()) {
                    try {
                        sendLogs(logs)
                    } catch (e: CancellationException) {
                        // Rethrown so that cancelling the scope ends the loop rather than being
                        // treated as a failed send.
                        throw e
                    } catch (e: Exception) {
                        // Errors are ignored; the next tick sends the next batch.
                    }
                }
            }
        }
    }

    private suspend fun sendLogs(logs: List<String>) {
        val body = logs.joinToString("\n").toRequestBody("text/plain".toMediaType())
        api.postLogs(host.removeSuffix("/"), token, body)
    }

    suspend fun log(message: String) {
        buffer.channel.send(PapertrailBuffer.LogMessage(message))
    }

    companion object
}
