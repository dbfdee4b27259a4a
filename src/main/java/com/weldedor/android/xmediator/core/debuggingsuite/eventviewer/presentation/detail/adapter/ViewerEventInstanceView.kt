/*
 * Renders one instance line inside an event row: a network image loaded by name, a combined
 * mediation and ad network label, an eCPM text and a coloured status chip. Unlike the other views,
 * it keeps no holder, so show looks up each child by id on every call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventInstanceUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx

internal class ViewerEventInstanceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        inflate(context, R.layout.com_weldedor_layout_viewer_event_instance_view, this)

        // Adds 4 of vertical padding above and below, converted to pixels with toPx.
        setPadding(0, 4.toPx(), 0, 4.toPx())
    }

    fun show(instance: ViewerEventInstanceUI) {
        // For example, mediation "A" and network "B" give "A - B". An empty network name leaves
        // just "A", with no separator.
        val networkName = buildString {
            append(instance.mediationName)
            if (instance.adNetworkName.isNotEmpty()) {
                append(" - ")
                append(instance.adNetworkName)
            }
        }

        findViewById<RemoteImageView>(R.id.networkImage).setNetworkImageUrlByName(instance.imageName)
        findViewById<TextView>(R.id.networkName).text = networkName
        // The eCPM is inserted as the format argument of a string resource, so its display comes
        // from that resource's format.
        findViewById<TextView>(R.id.ecpm).text = context.getString(R.string.com_weldedor_string_ecpm, instance.ecpm)
        findViewById<TextView>(R.id.statusChip).text = instance.statusText
        // statusColor is a color resource id, resolved through ContextCompat before it is applied.
        findViewById<TextView>(R.id.statusChip).setTextColor(ContextCompat.getColor(context, instance.statusColor))
    }
}
