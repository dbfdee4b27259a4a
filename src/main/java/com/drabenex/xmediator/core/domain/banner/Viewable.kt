package com.drabenex.xmediator.core.domain.banner

import android.view.View
import kotlinx.coroutines.flow.StateFlow

/**
 * A view whose being on screen can be observed.
 */
interface Viewable {
    val view: View
    val beingShownFlow: StateFlow<AdShownState>
}
