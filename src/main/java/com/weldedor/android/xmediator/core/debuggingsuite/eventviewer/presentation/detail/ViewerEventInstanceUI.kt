/*
 * Turns one waterfall instance result into the display fields for a row of the event detail
 * screen. from picks the names by result type, hides empty names with View.GONE, and takes the
 * status text and color from the two extension functions below, which cover Loaded and Failed.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import android.view.View
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationMapping
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import java.util.Locale

/**
 * Visibility fields hold View constants, and statusColor holds a color resource id that the view
 * must resolve.
 */
data class ViewerEventInstanceUI(
    val mediationName: String,
    val mediationNameVisibility: Int,
    val adNetworkName: String,
    val adNetworkNameVisibility: Int,
    val imageName: String,
    val statusText: String,
    val statusColor: Int,
    val latencyText: String,
    val ecpm: String,
) {
    companion object {
        fun from(instanceResult: WaterfallResult.Instance, mapping: InitializationMapping): ViewerEventInstanceUI {
            // Loaded results carry their own names, while Failed ones take the placement name from
            // the mapping and get a network name only for X3M adapters.
            val (placementName, networkName) = when (instanceResult) {
                is WaterfallResult.Loaded -> Pair(instanceResult.placement.name, instanceResult.networkName)
                is WaterfallResult.Failed -> Pair(
                    mapping.placementName, if (instanceResult.data.adapterType == AdapterType.X3M) {
                        // Looks up a display name by the raw network name and falls back to the
                        // raw name when the mapping has no entry.
                        mapping.networkNames[instanceResult.data.networkName]
                            ?: instanceResult.data.networkName
                    } else {
                        // Leaves the network name null, so adNetworkNameVisibility becomes GONE.
                        null
                    }
                )
            }
            // ecpm prefers the Loaded value over the instance data, and the English locale keeps a
            // dot separator, so 0.5 becomes "0.50" and 1234.5 becomes "1234.50".
            return ViewerEventInstanceUI(
                mediationName = placementName,
                mediationNameVisibility = if (placementName.isNotEmpty()) View.VISIBLE else View.GONE,
                adNetworkName = networkName.orEmpty(),
                adNetworkNameVisibility = if (!networkName.isNullOrEmpty()) View.VISIBLE else View.GONE,
                imageName = instanceResult.data.networkName,
                statusText = instanceResult.toStatusText(),
                statusColor = instanceResult.toStatusColor(),
                latencyText = instanceResult.toString(),
                ecpm = String.format(
                    Locale.ENGLISH,
                    "%3.2f",
                    (instanceResult as? WaterfallResult.Loaded)?.ecpm ?: instanceResult.data.ecpm
                )
            )
        }
    }
}

/**
 * Returns a color resource id: green chip text for a fill and red for a failure.
 */
@Suppress("MagicNumber")
internal fun WaterfallResult.Instance.toStatusColor(): Int =
    when (this) {
        is WaterfallResult.Loaded -> {
            R.color.com_weldedor_color_green_chip_text
        }
        is WaterfallResult.Failed -> {
            R.color.com_weldedor_color_red_chip_text
        }
    }

/**
 * Produces the short status label shown for one instance.
 */
@Suppress("MagicNumber")
internal fun WaterfallResult.Instance.toStatusText(): String =
    when (this) {
        is WaterfallResult.Loaded -> {
            "FILL"
        }
        is WaterfallResult.Failed -> {
            // A failed instance is a load that brought no fill.
            "No fill"
        }
    }
