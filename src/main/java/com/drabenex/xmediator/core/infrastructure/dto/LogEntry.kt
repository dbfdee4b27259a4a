/*
 * One log line for Gson: a Long timestamp, level and category as strings, the session and user
 * ids, and the text.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

class LogEntry(
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("level") val level: String,
    @SerializedName("category") val category: String,
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("message") val message: String,
)
