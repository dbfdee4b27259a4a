/*
 * Holds one event's entry for the shared event list, with Gson serialized names that set its JSON
 * keys.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.google.gson.annotations.SerializedName

internal class EventDetailInfo private constructor(
    @SerializedName("event_counter") val eventCounter: Int,
    @SerializedName("type") val type: String,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("lifecycle_id") val lifecycleId: String?,
) {
    companion object {
        /**
         * Keeps the given counter and copies the event's type enum name, timestamp and lifecycle
         * ID, which may be null.
         */
        fun from(eventCounter: Int, event: ViewerEvent) = EventDetailInfo(
            eventCounter,
            event.type.name,
            event.timestamp,
            event.lifecycleId,
        )
    }
}
