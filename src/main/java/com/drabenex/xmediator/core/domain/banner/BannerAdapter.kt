package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/**
 * A banner adapter: once loaded, [view] holds the network's banner view.
 */
interface BannerAdapter : Loadable {
    var view: View?
    var showListener: AdapterShowListener?
    var networkImpressionAware: Boolean
}

// The banner ad sets the listeners by these calls.
fun BannerAdapter.setLoadListener(listener: LoadableListener?) {
    // Sets the loadListener that comes from Loadable; null detaches the current one.
    loadListener = listener
}

fun BannerAdapter.setShowListener(listener: AdapterShowListener?) {
    showListener = listener
}
