/*
 * Immutable display row for one event, built by ViewerEventMapper from the stored events. It holds
 * resource ids, visibility values and styling as plain Ints alongside the event's identifiers and
 * timestamp.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

data class ViewerEventUI(
    val uuid: String?,
    val lifecycleId: String?,
    val placementId: String,
    val placementName: String?,
    val placementIdMaxLines: Int,
    val timestamp: Long,
    val drawableResId: Int,
    val nameResourceId: Int,
    val mediationName: String,
    val mediationNameVisibility: Int,
    val adNetworkName: String?,
    val adNetworkNameVisibility: Int,
    val style: Int,
    val chipBackground: Int
)
