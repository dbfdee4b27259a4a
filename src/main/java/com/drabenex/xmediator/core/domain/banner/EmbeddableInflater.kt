package com.drabenex.xmediator.core.domain.banner

import android.view.View

/**
 * Owns the view an ad is embedded in.
 */
interface EmbeddableInflater {
    val view: View?
    fun viewable(): Viewable?
    fun embed(view: View)
    fun destroy()
}
