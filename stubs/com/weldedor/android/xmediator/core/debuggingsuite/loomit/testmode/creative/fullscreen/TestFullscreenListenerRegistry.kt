// Stand-in for the Loomit test mode's TestFullscreenListenerRegistry (debuggingsuite/loomit/
// testmode/creative/fullscreen, not in the tree): hands the show and reward listeners of a test
// fullscreen ad to the TestFullscreenActivity it starts, by a session id carried in the intent,
// and lets the ad close that activity again.
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

internal object TestFullscreenListenerRegistry {
    class SessionData(val showListener: AdapterShowListener?, val rewardListener: RewardListener?)

    private val sessions = ConcurrentHashMap<String, SessionData>()

    fun register(showListener: AdapterShowListener?, rewardListener: RewardListener?): String =
        UUID.randomUUID().toString().also { sessions[it] = SessionData(showListener, rewardListener) }

    fun get(sessionId: String): SessionData? = sessions[sessionId]

    fun unregister(sessionId: String) {
        sessions.remove(sessionId)
    }

    fun finishActivity(sessionId: String) {
        ActivityRegistry.get(sessionId)?.finish()
    }

    /** The activity showing each session, held weakly. */
    object ActivityRegistry {
        private val activities = ConcurrentHashMap<String, WeakReference<Activity>>()

        fun register(sessionId: String, activity: Activity) {
            activities[sessionId] = WeakReference(activity)
        }

        fun get(sessionId: String): Activity? = activities[sessionId]?.get()

        fun unregister(sessionId: String) {
            activities.remove(sessionId)
        }
    }
}
