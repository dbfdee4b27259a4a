package com.drabenex.xmediator.core.domain

/**
 * A finite state machine over events [E]: each state tells which state an event leads to, or
 * null when the event is not accepted there.
 */
open class StateMachine<E>(initial: State<E>) {

    abstract class State<E>(val name: String) {
        abstract fun next(event: E): State<E>?
        override fun toString(): String = name
    }

    /**
     * Volatile so readers outside transition see the latest state without taking the lock.
     */
    @Volatile
    var currentState: State<E> = initial
        private set

    /**
     * Moves to the event's next state and runs [action]; a rejected event runs [onRejected] instead.
     */
    @Synchronized
    fun transition(event: E, action: () -> Unit) {
        // The whole step runs under the lock, so two events never interleave; action runs after
        // the state has changed.
        val next = currentState.next(event)
        if (next == null) {
            onRejected(currentState, event)
            return
        }
        currentState = next
        action()
    }

    /**
     * Does nothing by default; a rejected event leaves the state as it was.
     */
    protected open fun onRejected(state: State<E>, event: E) = Unit
}
