/*
 * Owns a single container view for a banner, sized in pixels from the banner's dp size, and
 * centers each embedded ad view in it. After destroy the container is dropped, so view and
 * viewable return null and embed does nothing.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.Banner

/**
 * Makes the banner's container, sized to the banner [size], and embeds each ad view centered in it.
 */
class BannerEmbeddableInflater(private val context: Context, private val size: Banner.Size) : EmbeddableInflater {

    /**
     * Example: a 320x50 size on a density-2 screen gives a 640x100 pixel container, with fractions
     * truncated.
     */
    private var container: BannerViewable? = BannerViewable(context).apply {
        val density = context.resources.displayMetrics.density
        layoutParams = ViewGroup.LayoutParams((size.width * density).toInt(), (size.height * density).toInt())
    }

    override val view: View?
        get() = container

    override fun viewable(): Viewable? = container

    override fun embed(view: View) {
        val target = container ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        // Clearing first leaves only the newest ad in the container.
        target.removeAllViews()
        target.addView(
            view,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER,
            ),
        )
    }

    override fun destroy() {
        container?.removeAllViews()
        container = null
    }
}
