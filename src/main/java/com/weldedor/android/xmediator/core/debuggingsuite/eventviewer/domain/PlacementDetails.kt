/*
 * Groups one placement's events and takes the network and mediation names from the first events
 * that carry them.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

class PlacementDetails(
    val placementId: String,
    val uuid: String?,
    val lifecycleId: String?,
    val events: List<ViewerEvent>,
) {
    /**
     * Throws if events is empty.
     */
    val mostRecentEvent: ViewerEvent = events.first()

    val adNetworkName: String?
        get() = events.firstNotNullOfOrNull { it.loadResult?.winner()?.adNetworkName }

    val mediationName: String?
        get() = events.firstNotNullOfOrNull { it.loadResult?.winner()?.mediation?.name }
}
