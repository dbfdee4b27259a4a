/*
 * Turns debugging-suite viewer events into display models for the event list and the per-placement
 * detail screen. toUI maps each enriched event to one list row, with network and instance labels
 * taken from the load result's winner. toDetails flattens each placement into a header followed by
 * numbered history rows. Both methods get their icon, label and chip colours from the companion's
 * extension functions, whose when expressions must cover every AdType and ViewerEvent.Type to
 * compile. The only state is the injected NetworkMappingService, which is queried once per
 * waterfall instance.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.infrastructure.repositories.NetworkMappingService
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EnrichedPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EnrichedViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.ViewerEventUI

/**
 * Holds no mutable state, so one instance can map any number of lists.
 */
internal class ViewerEventMapper(
    private val networkMappingService: NetworkMappingService,
) {
    /**
     * Placements are joined in input order, each one its header followed by its history rows, so
     * an empty input gives an EventDetailsUI with no items.
     */
    fun toDetails(list: List<EnrichedPlacementDetails>): EventDetailsUI {
        val items =
            list.flatMap { data ->
                val details = data.placementDetails
                // Numbers count down: with 3 events, idx 0, 1 and 2 give numbers 3, 2 and 1. Only
                // row 0 shows the main line, and only the row numbered 1 gets the rounded bottom,
                // hasNext false and a visible vertical line. With a single event, one row takes
                // both roles.
                details.events.mapIndexed { idx, event ->
                    EventDetailHistoryUI(
                        number = details.events.size - idx,
                        label = event.type.name,
                        instances =
                            event.loadResult
                                ?.waterfallResult
                                ?.instances
                                ?.filterIsInstance<WaterfallResult.Instance>()
                                ?.map {
                                    // The mapping lookup uses the placement name when present and
                                    // otherwise the placement id, and it runs again for every
                                    // instance.
                                    ViewerEventInstanceUI.from(
                                        instanceResult = it,
                                        mapping = networkMappingService.mappingFor(data.placementName ?: details.placementId),
                                    )
                                } ?: emptyList(),
                        mainLineVisibility = if (idx == 0) View.VISIBLE else View.GONE,
                        backgroundResId =
                            if (details.events.size - idx == 1) {
                                R.drawable.com_weldedor_drawable_background_event_rounded_white_bottom
                            } else {
                                R.drawable.com_weldedor_drawable_background_event_white
                            },
                        hasNext = details.events.size - idx != 1,
                        verticalLineVisibility = if (details.events.size - idx == 1) View.VISIBLE else View.GONE,
                    )
                }.toMutableList<EventDetailUI>().apply {
                    // The header is built from mostRecentEvent, not from a position in events.
                    // Inserting it at index 0 of the mutable copy puts it above the history rows.
                    val head = details.mostRecentEvent
                    // Text style and chip background come from one pair, so they always share a
                    // colour.
                    val (style, background) = head.type.toChipResources()
                    add(
                        0,
                        EventDetailHeaderUI(
                            uuid = details.uuid,
                            lifecycleId = details.lifecycleId,
                            adTypeIcon = head.adType.toIcon(),
                            placementId = details.placementId,
                            placementName = data.placementName,
                            timestamp = head.timestamp,
                            label = head.type.toTypeLabelRes(),
                            typeStyle = style,
                            typeBackground = background,
                            mediationName = details.mediationName,
                            mediationVisibility = if (details.mediationName != null) View.VISIBLE else View.GONE,
                            adNetworkName = details.adNetworkName,
                            adNetworkVisibility = if (details.adNetworkName != null) View.VISIBLE else View.GONE,
                        ),
                    )
                }
            }
        // items already holds the header and history rows of every placement in order.
        return EventDetailsUI(items)
    }

    /**
     * Produces one row per event in the same order; an empty input gives an empty list.
     */
    fun toUI(events: List<EnrichedViewerEvent>): List<ViewerEventUI> =
        events.map {
            val (typeStyle, typeBackground) = it.event.type.toChipResources()
            // When there is no load result or no winner, both names fall back to an empty string
            // and their views are set to GONE.
            val winnerAdNetwork = it.event.loadResult?.winner()?.adNetworkName
            // The instance id of the winner fills the mediationName field.
            val winnerInstance = it.event.loadResult?.winner()?.instanceId()
            // placementIdMaxLines is fixed at 1 for every list row.
            ViewerEventUI(
                uuid = it.event.uuid,
                lifecycleId = it.event.lifecycleId,
                placementId = it.event.placementId,
                placementName = it.placementName,
                placementIdMaxLines = 1,
                timestamp = it.event.timestamp,
                drawableResId = it.event.adType.toIcon(),
                nameResourceId = it.event.type.toTypeLabelRes(),
                adNetworkName = winnerAdNetwork ?: "",
                adNetworkNameVisibility = if (winnerAdNetwork != null) View.VISIBLE else View.GONE,
                mediationName = winnerInstance ?: "",
                mediationNameVisibility = if (winnerInstance != null) View.VISIBLE else View.GONE,
                style = typeStyle,
                chipBackground = typeBackground,
            )
        }

    /**
     * Internal so the mappers above and other code in the module can import these extensions.
     */
    internal companion object {
        /**
         * Each AdType maps to its own icon drawable.
         */
        @DrawableRes
        fun AdType.toIcon(): Int =
            when (this) {
                AdType.BANNER -> R.drawable.com_weldedor_drawable_icon_ad_type_ban
                AdType.INTERSTITIAL -> R.drawable.com_weldedor_drawable_icon_ad_type_itt
                AdType.REWARDED -> R.drawable.com_weldedor_drawable_icon_ad_type_rew
                AdType.APP_OPEN -> R.drawable.com_weldedor_drawable_icon_ad_type_apo
                AdType.NATIVE -> R.drawable.com_weldedor_drawable_icon_ad_type_nat
            }

        /**
         * Label sharing: AdReceivedFromBuffer reuses the matched-request string, and
         * StartedBuffering reuses the loading string.
         */
        @StringRes
        fun ViewerEvent.Type.toTypeLabelRes(): Int =
            when (this) {
                ViewerEvent.Type.Created -> R.string.com_weldedor_string_event_type_created
                ViewerEvent.Type.MatchedRequest -> R.string.com_weldedor_string_event_type_matched_request
                ViewerEvent.Type.Impression -> R.string.com_weldedor_string_event_type_impression
                ViewerEvent.Type.Clicked -> R.string.com_weldedor_string_event_type_clicked
                ViewerEvent.Type.AdReceivedFromBuffer -> R.string.com_weldedor_string_event_type_matched_request
                ViewerEvent.Type.EarnedReward -> R.string.com_weldedor_string_event_type_earned_reward
                ViewerEvent.Type.StartedBuffering -> R.string.com_weldedor_string_event_type_loading
                ViewerEvent.Type.Loading -> R.string.com_weldedor_string_event_type_loading
                ViewerEvent.Type.FailedRequest -> R.string.com_weldedor_string_event_type_failed_request
                ViewerEvent.Type.UnmatchedRequest -> R.string.com_weldedor_string_event_type_unmatched_request
                ViewerEvent.Type.ImpressionError -> R.string.com_weldedor_string_event_type_impression_error
                ViewerEvent.Type.Closed -> R.string.com_weldedor_string_event_type_closed
                ViewerEvent.Type.Destroyed -> R.string.com_weldedor_string_event_type_destroyed
            }

        // Pair of (text style, chip background drawable)
        fun ViewerEvent.Type.toChipResources(): Pair<Int, Int> =
            when (this) {
                // These six types, including AdReceivedFromBuffer, share the green style and
                // background.
                ViewerEvent.Type.Created,
                ViewerEvent.Type.MatchedRequest,
                ViewerEvent.Type.Impression,
                ViewerEvent.Type.Clicked,
                ViewerEvent.Type.AdReceivedFromBuffer,
                ViewerEvent.Type.EarnedReward,
                -> R.style.DebuggingSuiteTheme_Text_Chip_Green to
                    R.drawable.com_weldedor_drawable_chip_background_green

                // Buffering and loading both show yellow.
                ViewerEvent.Type.StartedBuffering,
                ViewerEvent.Type.Loading,
                -> R.style.DebuggingSuiteTheme_Text_Chip_Yellow to
                    R.drawable.com_weldedor_drawable_chip_background_yellow

                // All three failure types show red.
                ViewerEvent.Type.FailedRequest,
                ViewerEvent.Type.UnmatchedRequest,
                ViewerEvent.Type.ImpressionError,
                -> R.style.DebuggingSuiteTheme_Text_Chip_Red to
                    R.drawable.com_weldedor_drawable_chip_background_red

                // Closed and Destroyed show gray.
                ViewerEvent.Type.Closed,
                ViewerEvent.Type.Destroyed,
                -> R.style.DebuggingSuiteTheme_Text_Chip_Gray to
                    R.drawable.com_weldedor_drawable_chip_background_gray
            }
    }
}
