/*
 * Tracks the app's activities through lifecycle callbacks so that a usable Activity can be looked
 * up on demand. registerWith seeds the state with the caller's activity and installs the
 * callbacks. After that, created and resumed events add entries, and resume also moves the weak
 * top. Lifecycle events never remove anything; getTopActivity prunes first and then prefers the
 * valid weak top, then any valid stored activity, then whatever remains. All state lives in this
 * singleton and is shared by every caller.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Maintains two collections:
 *  - activities: strong references (ConcurrentHashMap keyed by hashCode) so callers can proceed even if activity is being destroyed.
 *  - topActivityRef: weak reference to the most recently resumed activity.
 *
 * Cleanup removes finishing or destroyed activities from the strong references; if none remain, it restores the latest weak reference if possible, otherwise the first removed activity.
 */
object TopActivitiesLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    // Strong references to activities (maintained in ConcurrentHashMap)
    private val activities = ConcurrentHashMap<Int, Activity>()

    // Weak reference to the top (resumed) activity
    private var topActivityRef: WeakReference<Activity>? = null

    override fun onActivityResumed(activity: Activity) {
        topActivityRef = WeakReference(activity)
        // Entries are keyed by hashCode, so re-adding the same activity replaces itself, and two
        // activities with equal hashCode share one slot.
        activities.put(activity.hashCode(), activity)
        XMediatorLogger.info(Category.contextProvider) {
            "onActivityResumed: ${describeActivity(activity)}"
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Created activities become candidates before they are ever resumed.
        activities.put(activity.hashCode(), activity)
        XMediatorLogger.debug(Category.contextProvider) {
            "onActivityCreated: ${describeActivity(activity)}"
        }
    }

    override fun onActivityPaused(activity: Activity) = Unit

    /**
     * Destroyed activities are not removed here; removeInvalidActivities prunes them the next time
     * getTopActivity is called.
     */
    override fun onActivityDestroyed(activity: Activity) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    fun registerWith(activity: Activity) {
        runCatching {
            XMediatorLogger.info(Category.contextProvider) {
                describeRegistration(activity)
            }
            // Unregistering first means repeated registerWith calls leave this object registered
            // only once. Any exception in the block is logged as a warning rather than thrown.
            activity.application
                .unregisterActivityLifecycleCallbacks(this)
            activities[activity.hashCode()] = activity
            topActivityRef = WeakReference(activity)
            activity.application
                .registerActivityLifecycleCallbacks(this)
        }.onFailure {
            XMediatorLogger.warning(Category.contextProvider) {
                "Failed to register activity lifecycle callbacks: ${it.message}"
            }
        }
    }

    /**
     * Returns the currently active (resumed) activity if available, otherwise any other alive activity,
     * otherwise any stored activity.
     */
    fun getTopActivity(): Activity? {
        // Pruning runs first so the lookup sees only valid entries, plus at most one entry that
        // was restored.
        removeInvalidActivities()
        return findTopActivity()
    }

    private fun findTopActivity(): Activity? {
        // The non-local return inside takeIf exits findTopActivity with a valid weak top at once.
        // Otherwise the lambda yields false, so weakTop is always null past this point.
        val weakTop = topActivityRef?.get()?.takeIf { valid ->
            if (valid.isValid()) {
                XMediatorLogger.debug(Category.contextProvider) {
                    "returned top activity (resumed): ${describeActivity(valid)}"
                }
                return valid
            } else {
                return@takeIf false
            }
        }
        // ConcurrentHashMap iteration order does not follow insertion or resume order, so "first"
        // here is arbitrary with respect to recency.
        val validFromStrong = activities.values.firstOrNull { valid ->
            if (valid.isValid()) {
                XMediatorLogger.debug(Category.contextProvider) {
                    "returned top activity (valid from strong): ${describeActivity(valid)}"
                }
                return@firstOrNull true
            } else {
                return@firstOrNull false
            }
        }
        // The last fallback can return an invalid activity. Example: the only stored activity is
        // finishing; pruning removes it, the map empties, and the restored entry comes back
        // through this branch.
        return weakTop ?: validFromStrong ?: activities.values.firstOrNull()?.also {
            XMediatorLogger.debug(Category.contextProvider) {
                "returned top activity (fallback from strong): ${describeActivity(it)}"
            }
        }
    }

    /**
     * Example: A and B are both finishing. A is seen first, so result becomes A, and then both are
     * removed. The map is now empty, so the live weak-top referent, or A if it is gone, is put
     * back, even though it is invalid.
     */
    private fun removeInvalidActivities() {
        val iterator = activities.entries.iterator()
        var result: Activity? = null
        var removedCount = 0
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val activity = entry.value
            if (!activity.isValid()) {
                result = result ?: activity
                iterator.remove()
                removedCount++
            }
        }
        // A restore happens only when this pass removed something and left the map empty; a map
        // that was already empty stays empty.
        if (activities.isEmpty() && result != null) {
            val restored = topActivityRef?.get() ?: result
            activities[restored.hashCode()] = restored
        }
        if (removedCount > 0) {
            XMediatorLogger.debug(Category.contextProvider) {
                "Cleaned up $removedCount invalid (strong) activity references"
            }
        }
    }
}

/**
 * A null receiver counts as invalid.
 */
private fun Activity?.isValid(): Boolean = this != null && isFinishing.not() && isDestroyed.not()

private fun describeActivity(activity: Activity) = "${activity::class.java.name} hashCode: ${activity.hashCode()}"
private fun describeRegistration(activity: Activity) = "registerWith: ${activity.javaClass.name} ${activity.hashCode()}"
