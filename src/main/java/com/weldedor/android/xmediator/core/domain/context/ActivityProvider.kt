package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity

/**
 * Gives the activity to show ads on, or null when there is none.
 */
internal interface ActivityProvider {
    /**
     * Callers must handle null, meaning there is no activity to show on.
     */
    fun provide(): Activity?
}
