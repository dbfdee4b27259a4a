/*
 * Fetches a URL's body as text on the IO dispatcher and delivers the Result on the main thread.
 * The open connection is kept in a volatile field so cancel can break it from another thread.
 */
package com.drabenex.xmediator.mediation.unity.infrastructure

import com.drabenex.xmediator.mediation.unity.domain.AdStringRepository
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AdStringRepositoryDefault : AdStringRepository {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    @Volatile
    private var job: Job? = null
    @Volatile
    private var connection: HttpURLConnection? = null

    override fun getAdString(url: String, callback: (Result<String>) -> Unit) {
        // Only the latest request keeps running; a cancelled job fails the switch to the main
        // thread and skips its callback.
        job?.cancel()
        job = scope.launch {
            val result = runCatching {
                val conn = (URL(url).openConnection() as HttpURLConnection).also { connection = it }
                // Catches a cancel that arrived while the connection was being opened.
                if (!isActive) {
                    throw IOException("Cancelled before connect")
                }
                conn.connectTimeout = 10_000
                conn.readTimeout = 10_000
                try {
                    // Any status outside 2xx fails; for example, 404 gives
                    // ad_string_http_error_404.
                    if (conn.responseCode !in 200..299) {
                        throw Exception("ad_string_http_error_${conn.responseCode}")
                    }
                    conn.inputStream.bufferedReader().use { it.readText() }
                } finally {
                    connection = null
                    conn.disconnect()
                }
            }
            withContext(Dispatchers.Main) {
                callback(result)
            }
        }
    }

    override fun cancel() {
        job?.cancel()
        job = null
        connection?.disconnect()
        connection = null
        // Cancelling the scope is final: later getAdString calls launch into a cancelled scope and
        // never call back.
        scope.cancel()
    }
}
