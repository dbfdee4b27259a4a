// Stand-in for the Loomit integration report's IntegrationReportAdapter (debuggingsuite/loomit/
// report/presentation/adapter, not in the tree): the selected mediator's networks, each in the
// same rows the X3M report uses (integrated or missing adapter).
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.NetworkInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName

internal class IntegrationReportAdapter : RecyclerView.Adapter<IntegrationReportAdapter.NetworkViewHolder>() {
    private val items = mutableListOf<NetworkInfoUI>()

    fun updateData(networks: List<NetworkInfoUI>) {
        items.clear()
        items.addAll(networks)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int = if (items[position].missingAdapter) MISSING else INTEGRATED

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NetworkViewHolder {
        val layout = if (viewType == MISSING) {
            R.layout.com_weldedor_layout_list_item_missing_partner
        } else {
            R.layout.com_weldedor_layout_list_item_success_partner
        }
        return NetworkViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: NetworkViewHolder, position: Int) = holder.bind(items[position])

    class NetworkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(network: NetworkInfoUI) {
            itemView.findViewById<TextView>(R.id.tv_network_name).text = network.name
            itemView.findViewById<TextView>(R.id.tv_sdk_version)?.text = network.sdkVersion.orEmpty()
            itemView.findViewById<TextView>(R.id.tv_adapter_version)?.text = network.adapterVersion.orEmpty()
            itemView.findViewById<RemoteImageView>(R.id.iv_network_image).setNetworkImageUrlByName(network.name)
        }
    }

    private companion object {
        const val INTEGRATED = 0
        const val MISSING = 1
    }
}
