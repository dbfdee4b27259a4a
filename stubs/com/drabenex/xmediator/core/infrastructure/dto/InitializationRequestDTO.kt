// Stand-in for the SDK's InitializationRequestDTO (the start request's wire form, not in the tree),
// built from an InitializationRequest; the debugging suite's init call sends it as its body.
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.google.gson.annotations.SerializedName

data class InitializationRequestDTO(
    @SerializedName("app_key") val appKey: String,
    @SerializedName("sdk_version") val sdkVersion: String,
) {
    companion object {
        fun from(request: InitializationRequest) = InitializationRequestDTO(request.appKey, request.sdkVersion)
    }
}
