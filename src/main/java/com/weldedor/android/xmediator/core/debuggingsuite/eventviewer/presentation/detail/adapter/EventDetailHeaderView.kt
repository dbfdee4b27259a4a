/*
 * Renders the header card of an event detail screen: a horizontal row showing placement id and
 * optional name, the event time, an icon, mediation and ad network names and a status chip. The
 * init block inflates the layout into this view and stores a holder of the child views in the
 * view's tag. The viewHolder getter casts that tag back on every use. show copies an
 * EventDetailHeaderUI into those children. It formats the timestamp against the core instance's
 * clock: relative text when the event is less than a day old, and the full date otherwise.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventDetailHeaderUI
import java.text.SimpleDateFormat
import java.util.Locale

internal class EventDetailHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * A single formatter per view with a fixed pattern and Locale.US, reused by every show call
     * for timestamps a day old or more.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)
    /**
     * The value is read once, when the view is built; each show call then asks it for the current
     * time.
     */
    private val coreInstance = DependencyContainer.coreInstance.value

    init {
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        inflate(context, R.layout.com_weldedor_layout_list_item_detail_header_view, this)
        setBackgroundResource(R.drawable.com_weldedor_drawable_background_event_rounded_white_top)
        // Keeping the holder in the tag means each findViewById lookup runs once per view instead
        // of on every show call.
        tag = EventDetailHeaderViewHolder(this)
    }

    class EventDetailHeaderViewHolder(val root: EventDetailHeaderView) {
        val placementId = root.findViewById<TextView>(R.id.placementId)
        val date = root.findViewById<TextView>(R.id.date)
        val image = root.findViewById<ImageView>(R.id.image)
        val statusChip = root.findViewById<TextView>(R.id.statusChip)
        val mediationName = root.findViewById<TextView>(R.id.mediationName)
        val adNetworkName = root.findViewById<TextView>(R.id.adNetwork)
        val placementName = root.findViewById<TextView>(R.id.placementName)
        val placementNameContainer = root.findViewById<LinearLayout>(R.id.placementNameContainer)
    }

    private val viewHolder: EventDetailHeaderViewHolder
        get() {
            // This assumes the tag still holds the holder set in init; if the tag is replaced,
            // this cast throws ClassCastException.
            return tag as EventDetailHeaderViewHolder
        }

    fun show(header: EventDetailHeaderUI) {
        // A null name hides the whole name container, not just the text. Both branches set
        // visibility, so the result never depends on an earlier show call.
        if (header.placementName == null) {
            viewHolder.placementNameContainer.visibility = GONE
        } else {
            viewHolder.placementNameContainer.visibility = VISIBLE
            viewHolder.placementName.text = header.placementName
        }

        viewHolder.placementId.text = header.placementId
        // The timestamp is treated as epoch milliseconds and compared with the core instance's
        // clock, not the device clock.
        viewHolder.date.text = header.timestamp.getSecondsMinutesHoursFormatted(
            context = context,
            currentTimeMillis = coreInstance.currentTimeMillis(),
            dateFormat = dateFormat,
        )
        viewHolder.image.setImageDrawable(
            ContextCompat.getDrawable(
                context, header.iconResId,
            ),
        )

        viewHolder.mediationName.text = header.mediationName
        viewHolder.mediationName.visibility = header.mediationNameVisibility

        viewHolder.adNetworkName.text = header.adNetworkName
        viewHolder.adNetworkName.visibility = header.adNetworkNameVisibility

        // chipTextStyle, chipText and chipBackground are resource ids that are resolved here; the
        // text appearance is applied before the text and background are set.
        TextViewCompat.setTextAppearance(viewHolder.statusChip, header.chipTextStyle)
        viewHolder.statusChip.text = context.getString(header.chipText)
        viewHolder.statusChip.background = ContextCompat.getDrawable(context, header.chipBackground)
    }

    // Relative time (seconds, minutes, hours) within the last day, the full date beyond that
    private fun Long.getSecondsMinutesHoursFormatted(
        context: Context,
        currentTimeMillis: Long,
        dateFormat: SimpleDateFormat,
    ): String {
        // This is negative when the timestamp lies after the current time, and such values fall
        // into the first branch.
        val elapsedMillis = currentTimeMillis - this
        // when takes the first matching branch, so each later range effectively starts where the
        // earlier one ends. For example, 5_000 ms gives "few seconds", 45_000 gives 45 seconds,
        // 125_000 gives 2 minutes (integer division truncates), 7_200_000 gives 2 hours, and
        // 86_400_000 or more goes to dateFormat. Each count is passed twice: once to pick the
        // plural form and once as the format argument.
        return when (elapsedMillis) {
            in Long.MIN_VALUE..10_000L -> context.getString(R.string.com_weldedor_string_time_few_seconds_ago)
            in 10L until 60_000L -> {
                val seconds = (elapsedMillis / 1000).toInt()
                context.resources.getQuantityString(
                    R.plurals.com_weldedor_string_time_plural_seconds_ago, seconds, seconds,
                )
            }
            in 60L until 3_600_000L -> {
                val minutes = (elapsedMillis / 1000 / 60).toInt()
                context.resources.getQuantityString(
                    R.plurals.com_weldedor_string_time_plural_minutes_ago, minutes, minutes,
                )
            }
            in 3600L until 86_400_000L -> {
                val hours = (elapsedMillis / 1000 / 60 / 60).toInt()
                context.resources.getQuantityString(
                    R.plurals.com_weldedor_string_time_plural_hours_ago, hours, hours,
                )
            }
            else -> dateFormat.format(this)
        }
    }
}
