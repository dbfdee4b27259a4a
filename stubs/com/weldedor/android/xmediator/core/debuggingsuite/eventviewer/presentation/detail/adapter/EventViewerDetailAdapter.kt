// Stand-in for the event viewer detail's list adapter (debuggingsuite/eventviewer/presentation/
// detail/adapter, not in the tree): the header and history rows of one placement, each drawn by
// the view the tree has for it.
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventDetailHeaderUI
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventDetailHistoryUI
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventDetailUI

internal class EventViewerDetailAdapter : BaseAdapter() {
    private val items = mutableListOf<EventDetailUI>()

    fun updateData(detailEvents: List<EventDetailUI>) {
        items.clear()
        items.addAll(detailEvents)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): EventDetailUI = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount(): Int = 2

    override fun getItemViewType(position: Int): Int = if (items[position] is EventDetailHeaderUI) HEADER else HISTORY

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        when (val item = items[position]) {
            is EventDetailHeaderUI -> ((convertView as? EventDetailHeaderView) ?: EventDetailHeaderView(parent.context)).apply { show(item) }
            is EventDetailHistoryUI -> ((convertView as? ViewerEventDetailView) ?: ViewerEventDetailView(parent.context)).apply { show(item) }
        }

    private companion object {
        const val HEADER = 0
        const val HISTORY = 1
    }
}
