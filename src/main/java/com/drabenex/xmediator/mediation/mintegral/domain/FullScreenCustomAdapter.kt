/*
 * Declares the contract for a full-screen ad wrapper: listeners for load, show and rewards are
 * attached, load receives an Activity with MintegralLoadParams, and isReady, show and destroy act
 * on the loaded ad.
 */
package com.drabenex.xmediator.mediation.mintegral.domain

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams

internal interface FullScreenCustomAdapter {

    fun setLoadListener(loadListener: LoadableListener?)

    /**
     * The default body ignores the listener, so non-rewarded implementations need not override it.
     */
    fun setRewardListener(rewardListener: RewardListener?) {
        // do nothing
    }

    fun setShowListener(showListener: AdapterShowListener?)

    fun load(
        activity: Activity,
        loadParams: MintegralLoadParams,
    )

    fun show()

    fun destroy()

    fun isReady(): Boolean
}
