// Stand-in for the event viewer detail's row models (debuggingsuite/eventviewer/presentation/
// detail, not in the tree): a header per ad and one history row per event. Built under the names
// ViewerEventMapper uses; read under the names EventDetailHeaderView and ViewerEventDetailView use.
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes

internal sealed interface EventDetailUI

internal data class EventDetailHeaderUI(
    val uuid: String?,
    val lifecycleId: String?,
    @DrawableRes val adTypeIcon: Int,
    val placementId: String,
    val placementName: String?,
    val timestamp: Long,
    @StringRes val label: Int,
    @StyleRes val typeStyle: Int,
    @DrawableRes val typeBackground: Int,
    val mediationName: String?,
    val mediationVisibility: Int,
    val adNetworkName: String?,
    val adNetworkVisibility: Int,
) : EventDetailUI {
    val iconResId get() = adTypeIcon
    val mediationNameVisibility get() = mediationVisibility
    val adNetworkNameVisibility get() = adNetworkVisibility
    val chipTextStyle get() = typeStyle
    val chipText get() = label
    val chipBackground get() = typeBackground
}

internal data class EventDetailHistoryUI(
    val number: Int,
    val label: String,
    val instances: List<ViewerEventInstanceUI>,
    val mainLineVisibility: Int,
    @DrawableRes val backgroundResId: Int,
    val hasNext: Boolean,
    val verticalLineVisibility: Int,
) : EventDetailUI {
    val eventNumber get() = number
    val eventName get() = label
    val instancesDetail get() = instances
    val topDividerVisibility get() = mainLineVisibility
    val bottomDividerVisibility get() = verticalLineVisibility
    val showDashedLine get() = hasNext
}
