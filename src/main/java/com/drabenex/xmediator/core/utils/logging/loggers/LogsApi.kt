/*
 * Retrofit endpoint that POSTs a LogsRequest as the body to xmediator/logs under the base URL and
 * returns the raw response.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.infrastructure.dto.LogsRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface LogsApi {

    @POST("xmediator/logs")
    suspend fun send(@Body body: LogsRequest): Response<Unit>
}
