package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * Serialized as app, device and logs, with one app and one device per batch of entries.
 */
class LogRequest(
    @SerializedName("app") val appInfo: AppInfo,
    @SerializedName("device") val deviceInfo: DeviceInfoDto,
    @SerializedName("logs") val logs: List<LogEntry>,
)

/** The logs API's name for the same request. */
typealias LogsRequest = LogRequest
