/*
 * Pairs placement details with a placement name, which may be null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

internal data class EnrichedPlacementDetails(val placementDetails: PlacementDetails, val placementName: String?)
