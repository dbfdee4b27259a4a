package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity

/**
 * Gives the top activity that TopActivitiesLifecycleCallbacks tracks.
 */
internal class TopActivityProvider : ActivityProvider {
    /**
     * Holds nothing itself. Each call reads the tracker's current top activity.
     */
    override fun provide(): Activity? = TopActivitiesLifecycleCallbacks.getTopActivity()
}
