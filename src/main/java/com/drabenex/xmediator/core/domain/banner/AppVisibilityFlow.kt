/*
 * Turns a LifecycleOwner's resume and pause events into Foreground and Background values sent into
 * a producer scope. It sends the owner's current state once at the start. The observer stays
 * registered while the scope waits in awaitClose, and it is removed when the channel closes or the
 * collector cancels.
 */
package com.drabenex.xmediator.core.domain.banner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking

suspend fun ProducerScope<AppVisibility>.appVisibilityFlow(
    owner: LifecycleOwner,
    visibilityState: AppVisibilityState
) {

    val observer = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME) fun onResume() {
            // trySendBlocking blocks the lifecycle callback's thread until the channel takes the
            // value or reports failure.
            trySendBlocking(AppVisibility.Foreground)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE) fun onPause() {
            trySendBlocking(AppVisibility.Background)
        }
    }

    owner.lifecycle.addObserver(observer)

    // Emit the current visibility before waiting for lifecycle changes
    when {
        // Only RESUMED counts as foreground; STARTED and every lower state send Background.
        owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) ->
            trySendBlocking(AppVisibility.Foreground)
        else -> trySendBlocking(AppVisibility.Background)
    }

    // Suspends until the flow ends. Removing the observer here stops lifecycle events from being
    // sent into a closed channel.
    awaitClose { owner.lifecycle.removeObserver(observer) }
}
