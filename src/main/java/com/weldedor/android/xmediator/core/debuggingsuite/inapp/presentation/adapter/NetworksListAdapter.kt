/*
 * Backs a ListView with an in-memory list of NetworkUI that submitList replaces wholesale before
 * telling the list to redraw. getView reuses or inflates a NetworkItemView row, fills it from the
 * item at that position, and forwards row clicks to onItemClickListener as the position.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NetworkUI

internal class NetworksListAdapter : BaseAdapter() {
    private val items = mutableListOf<NetworkUI>()
    var onItemClickListener: ((Int) -> Unit)? = null

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): NetworkUI = items[position]

    /**
     * The id is the hash of the name, so two networks with the same name get the same id.
     */
    override fun getItemId(position: Int): Long = items[position].name.hashCode().toLong()

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
    ): View {
        val netView = convertView ?: LayoutInflater.from(parent.context).inflate(
            R.layout.com_weldedor_list_item_in_app_network,
            parent,
            false,
        )

        (netView as NetworkItemView).apply {
            show(getItem(position))
            // The listener is set again on every bind, so a reused row reports its current
            // position rather than the one it was first built for.
            setOnClickListener { onItemClickListener?.invoke(position) }
        }

        return netView
    }

    internal fun submitList(list: List<NetworkUI>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }
}
