package com.drabenex.xmediator.core.domain.native_

import android.content.Context
import android.view.LayoutInflater
import android.view.View

/**
 * The app's layout a native ad is rendered into, and which view id holds each component.
 */
sealed class NativeLayout {
    data class LayoutResource(
        val layoutResId: Int,
        val componentsResId: Map<NativeComponent, Int>,
    ) : NativeLayout()
}

/**
 * Inflates the layout resource, or null when it cannot be inflated.
 */
internal fun inflateLayout(context: Context, layoutResId: Int): View? = try {
    // A null root with attachToRoot false leaves the view detached, ready for a container.
    LayoutInflater.from(context).inflate(layoutResId, null, false)
} catch (e: Exception) {
    // Any inflation failure yields null instead of throwing.
    null
}
