/*
 * Holds the list of event details that the detail screen shows.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

internal data class EventDetailsUI(
    val detailEvents: List<EventDetailUI>,
)
