/*
 * Renders one row of a network list as a horizontal, vertically centred layout that inflates its
 * own children and keeps their lookups in a holder stored in the view's tag. Callers push a
 * NetworkUI through show to fill the name, the active label and the remote image, and call
 * onViewRecycled when the row is recycled so the image view can react.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NetworkUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName

internal class NetworkItemView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    init {
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL

        // Passing this as the root attaches the layout's children to this view, and the holder
        // created on the next line needs those children to already exist.
        View.inflate(context, R.layout.com_weldedor_in_app_network_testing_list_item, this)
        tag = NetworkViewHolder(this)
    }

    // The holder is not kept in a field; it is cast back from the tag set during init on each
    // access.
    private val viewHolder: NetworkViewHolder
        get() = tag as NetworkViewHolder

    fun show(network: NetworkUI) {
        viewHolder.apply {
            name.text = network.name
            // The label is hidden whenever the network is not selected, so a reused row never
            // keeps a label from an earlier item.
            isActive.isVisible = network.isSelected
            // The image is chosen from the same name string that the text shows.
            image.setNetworkImageUrlByName(network.name)
        }
    }

    fun onViewRecycled() {
        viewHolder.image.onViewRecycled()
    }

    @Suppress("SpellCheckingInspection")
    internal class NetworkViewHolder(val root: NetworkItemView) {
        val image: RemoteImageView = root.findViewById(R.id.image)
        val name: TextView = root.findViewById(R.id.name)
        val isActive: View = root.findViewById<View>(R.id.labelActive)
    }
}
