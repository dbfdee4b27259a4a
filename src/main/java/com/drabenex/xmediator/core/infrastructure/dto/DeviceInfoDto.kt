/*
 * Device details that Gson writes under the snake_case keys from SerializedName. User agent,
 * country and carrier are nullable, and Gson leaves null fields out unless serializeNulls is
 * enabled.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

class DeviceInfoDto(
    @SerializedName("model") val model: String,
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("user_agent") val userAgent: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("lang") val lang: String,
    @SerializedName("screen_size") val screenSize: String,
    @SerializedName("carrier") val carrier: String?,
    @SerializedName("connection_type") val connectionType: String,
)
