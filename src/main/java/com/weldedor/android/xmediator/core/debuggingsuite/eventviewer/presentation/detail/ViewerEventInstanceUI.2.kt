package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

/**
 * Maps a waterfall outcome to a color resource id for the status text; the when is exhaustive, so
 * a new result kind will not compile until it gets a color.
 */
@Suppress("MagicNumber")
internal fun WaterfallResult.toStatusColor(): Int =
    when (this) {
        is WaterfallResult.Fill -> {
            R.color.com_weldedor_color_green_chip_text
        }
        is WaterfallResult.Error -> {
            R.color.com_weldedor_color_red_chip_text
        }
        is WaterfallResult.Unused -> {
            R.color.com_weldedor_color_dark_gray
        }
    }

/**
 * Produces the short status label shown for one instance; Fill and Unused are fixed words, while
 * an Error label depends on its cause.
 */
@Suppress("MagicNumber")
internal fun WaterfallResult.toStatusText(): String =
    when (this) {
        is WaterfallResult.Fill -> {
            "FILL"
        }
        is WaterfallResult.Error -> {
            // Several error causes share one label, so the viewer shows six labels, not one per
            // error; a new InstanceError case must be placed in a group here.
            when (error) {
                is InstanceError.LoadFailed,
                InstanceError.InitializationFailed,
                InstanceError.Unexpected,
                    -> "No fill"
                InstanceError.ReinitializationUnsupported,
                is InstanceError.InvalidConfiguration,
                    -> "Invalid configuration"
                InstanceError.InitTimeout,
                InstanceError.Timeout,
                    -> "Timeout"
                InstanceError.UnsupportedType -> "Unsupported ad type"
                InstanceError.InvalidClassname -> "Missing adapter"
                is InstanceError.Skipped -> "Skipped"
            }
        }
        is WaterfallResult.Unused -> {
            "UNUSED"
        }
    }
