// Stand-in for the event viewer's list adapter and row view (debuggingsuite/eventviewer/
// presentation/adapter, not in the tree): each placement's latest event with its age, which a
// ticker the activity starts keeps current. The row's views are built in code (its layout is not
// in the tree).
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.ViewerEventUI
import kotlinx.coroutines.Job

internal class EventViewerAdapter(
    private val startRelativeTimeTicker: (viewAction: () -> Unit) -> Job,
    private val onEventSelected: (ViewerEventUI) -> Unit,
) : BaseAdapter() {
    private val items = mutableListOf<ViewerEventUI>()

    fun updateData(events: List<ViewerEventUI>) {
        items.clear()
        items.addAll(events)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): ViewerEventUI = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = (convertView as? ViewerEventView) ?: ViewerEventView(parent.context)
        val event = items[position]
        view.show(event)
        view.startTicker(startRelativeTimeTicker)
        view.setOnClickListener { onEventSelected(event) }
        return view
    }
}

/** One row: ad type icon, placement, event kind chip, network and the event's age. */
internal class ViewerEventView(context: Context) : LinearLayout(context) {
    private val icon = ImageView(context)
    private val placement = TextView(context)
    private val chip = TextView(context)
    private val mediation = TextView(context)
    private val adNetwork = TextView(context)
    private val age = TextView(context)
    private var ticker: Job? = null
    private var timestamp = 0L

    init {
        orientation = HORIZONTAL
        addView(icon)
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            listOf(placement, chip, mediation, adNetwork, age).forEach { addView(it) }
        })
    }

    fun show(event: ViewerEventUI) {
        icon.setImageDrawable(ContextCompat.getDrawable(context, event.drawableResId))
        placement.text = event.placementName ?: event.placementId
        placement.maxLines = event.placementIdMaxLines
        chip.setText(event.nameResourceId)
        chip.setTextAppearance(event.style)
        chip.background = ContextCompat.getDrawable(context, event.chipBackground)
        mediation.text = event.mediationName
        mediation.visibility = event.mediationNameVisibility
        adNetwork.text = event.adNetworkName
        adNetwork.visibility = event.adNetworkNameVisibility
        timestamp = event.timestamp
        updateAge()
    }

    fun startTicker(start: (viewAction: () -> Unit) -> Job) {
        ticker?.cancel()
        ticker = start(::updateAge)
    }

    private fun updateAge() {
        age.text = "${(System.currentTimeMillis() - timestamp) / 1000}s ago"
    }

    fun onViewRecycled() {
        ticker?.cancel()
        ticker = null
    }
}
