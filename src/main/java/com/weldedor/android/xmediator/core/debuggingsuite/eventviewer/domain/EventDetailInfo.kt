package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import h2.c_2

/**
 * Serialized per-event entry. The annotation strings give the JSON keys.
 */
internal class EventDetailInfo private constructor(
    @c_2("event_counter") val eventCounter: Int,
    @c_2("type") val type: String,
    @c_2("timestamp") val timestamp: Long,
    @c_2("lifecycle_id") val lifecycleId: String?,
) {
    companion object {
        /**
         * The type is stored by enum name, for example "LOAD".
         */
        fun from(eventCounter: Int, event: ViewerEvent) = EventDetailInfo(
            eventCounter,
            event.type.name,
            event.timestamp,
            event.lifecycleId,
        )
    }
}
