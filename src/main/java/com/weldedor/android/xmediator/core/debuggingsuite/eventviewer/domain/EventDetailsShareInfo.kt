/*
 * Builds the shareable summary of one placement's viewer events, and its string form is delegated
 * to toJsonString.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString

import com.google.gson.annotations.SerializedName

internal class EventDetailsShareInfo private constructor(

    @SerializedName("placement_id") val placementId: String,
    @SerializedName("ad_type") val adType: String,
    @SerializedName("events") val events: List<EventDetailInfo>,
) {

    override fun toString(): String = this.toJsonString()

    companion object {
        // The list must not be empty, because first() throws on an empty list; placement ID and ad
        // type come from the first event only. Counters count down, so three events get 3, 2, 1 in
        // list order.
        fun from(details: List<ViewerEvent>) = EventDetailsShareInfo(
            placementId = details.first().placementId,
            adType = details.first().adType.name,
            events = details.mapIndexed { index, viewerEvent ->
                EventDetailInfo.from(
                    eventCounter = details.size - index,
                    event = viewerEvent,
                )
            },
        )
    }
}
