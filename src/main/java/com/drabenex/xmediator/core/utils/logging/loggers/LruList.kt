/*
 * Queue over a delegate that is bounded only through add, which polls the head when size equals
 * capacity, so a capacity of 3 keeps the newest three.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

internal class LruList<T>(
    private val capacity: Int,
    private val delegate: Queue<T> = ConcurrentLinkedQueue(),
) : Queue<T> by delegate {

    override fun add(element: T): Boolean {
        if (this.size == capacity) {
            this.poll()
        }
        return delegate.add(element)
    }
}
