/*
 * Renders one event in an event history timeline: its number, its name, top and bottom dividers,
 * an optional dashed connector and a nested list of instance rows. The holder of child views is
 * built in init and kept in the tag, then read back through the viewHolder getter. show applies an
 * EventDetailHistoryUI: visibilities and the background come straight from the model, bottom
 * padding depends on the dashed line, and the instance rows are rebuilt from scratch on each call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventDetailHistoryUI
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx

internal class ViewerEventDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Both paddings are converted to pixels once, at construction, and then reused on every show
     * call.
     */
    private val sidePadding = 24.toPx()
    private val bottomPadding = 16.toPx()

    init {
        orientation = VERTICAL
        inflate(context, R.layout.com_weldedor_layout_list_item_viewer_event_detail, this)
        tag = ViewerEventViewDetailHolder(this)
    }

    class ViewerEventViewDetailHolder(val root: ViewerEventDetailView) {
        val container = root.findViewById<View>(R.id.container)
        val topDivider = root.findViewById<View>(R.id.topDivider)

        val eventNumber = root.findViewById<TextView>(R.id.eventNumber)
        val eventName = root.findViewById<TextView>(R.id.eventName)

        val dashedLine = root.findViewById<View>(R.id.dashedLine)
        val bottomDivider = root.findViewById<View>(R.id.bottomDivider)

        val instancesContainer = root.findViewById<LinearLayout>(R.id.instancesContainer)
    }

    private val viewHolder: ViewerEventViewDetailHolder
        get() {
            return tag as ViewerEventViewDetailHolder
        }

    fun show(event: EventDetailHistoryUI) {
        // backgroundResId is a drawable resource id, resolved through ContextCompat on each call.
        viewHolder.container.background = ContextCompat.getDrawable(context, event.backgroundResId)

        viewHolder.eventNumber.text = event.eventNumber.toString()
        viewHolder.bottomDivider.visibility = event.bottomDividerVisibility
        viewHolder.eventName.text = event.eventName
        viewHolder.topDivider.visibility = event.topDividerVisibility

        // Bottom padding is set to zero only while the dashed line is visible; otherwise the 16
        // bottom padding is applied. The side padding is the same in both cases.
        if (event.showDashedLine) {
            viewHolder.dashedLine.visibility = VISIBLE
            viewHolder.container.setPadding(sidePadding, 0, sidePadding, 0)
        } else {
            viewHolder.dashedLine.visibility = GONE
            viewHolder.container.setPadding(sidePadding, 0, sidePadding, bottomPadding)
        }

        val instancesDetailUI = event.instancesDetail

        // Clearing first stops rows from a previous event from piling up when show is called
        // again. It runs even when the new list is empty.
        viewHolder.instancesContainer.removeAllViews()
        if (instancesDetailUI.isEmpty()) {
            viewHolder.instancesContainer.visibility = View.GONE
        } else {
            viewHolder.instancesContainer.visibility = View.VISIBLE
            // A new ViewerEventInstanceView is created and filled for each instance, then added in
            // list order.
            instancesDetailUI.forEach { instance ->
                ViewerEventInstanceView(context).apply {
                    show(instance)
                }.also {
                    viewHolder.instancesContainer.addView(it)
                }
            }
        }
    }
}
