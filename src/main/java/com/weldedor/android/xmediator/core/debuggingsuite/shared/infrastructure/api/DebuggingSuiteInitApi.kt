/*
 * Declares the Retrofit call that posts an initialization request to the debugging suite init
 * endpoint with API version 3 in a header, and returns the parsed response, which may be null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto.DebuggingSuiteInitResponseDTO
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface DebuggingSuiteInitApi {

    @POST("general-config/debugging-suite/init")
    @Headers("X-Api-Version: 3")
    suspend fun find(@Body initializationRequestDTO: InitializationRequestDTO): DebuggingSuiteInitResponseDTO?
}
