package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto.DebuggingSuiteInitResponseDTO
import k5.a_2
import k5.k_2
import k5.o_2

interface DebuggingSuiteInitApi {

    /**
     * A POST request with the request DTO as its body, sent with API version header 3. A null
     * result is allowed.
     */
    @o_2("general-config/debugging-suite/init")
    @k_2("X-Api-Version: 3")
    suspend fun find(@a_2 initializationRequestDTO: InitializationRequestDTO): DebuggingSuiteInitResponseDTO?
}
