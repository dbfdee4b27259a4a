/*
 * Retrofit endpoint that POSTs a raw body to a full caller-given URL, overriding the base URL,
 * with the Authorization header set from the caller.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

internal interface PapertrailApi {

    @POST
    suspend fun postLogs(
        @Url url: String,
        @Header("Authorization") auth: String,
        @Body body: RequestBody
    ): Response<Unit>
}
