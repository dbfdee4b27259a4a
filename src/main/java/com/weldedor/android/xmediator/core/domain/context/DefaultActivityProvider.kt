package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Gives the activity it was made with (the one the SDK was started with) while it is alive.
 */
internal class DefaultActivityProvider(activity: Activity) : ActivityProvider {
    /**
     * Weak, so holding the provider never keeps the activity from being collected.
     */
    private val activityRef = WeakReference(activity)

    override fun provide(): Activity? = activityRef.get()
}
