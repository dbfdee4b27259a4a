// Stands in for the ad service's log collection endpoint (POST xmediator/logs), which the SDK
// reaches through a Retrofit-made LogsApi. No network here: the batches RemoteLoggerV2 sends are
// kept in memory, in the order sent, and each call answers as a 200 with no body would.
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.infrastructure.dto.LogRequest
import java.util.concurrent.CopyOnWriteArrayList
import retrofit2.Response

internal class RecordingLogsApi : LogsApi {

    val requests: MutableList<LogRequest> = CopyOnWriteArrayList()

    override suspend fun send(body: LogRequest): Response<Unit> {
        requests += body
        return Response.success(Unit)
    }
}
