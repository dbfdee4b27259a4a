package com.drabenex.xmediator.core.domain.core

/**
 * Source of the current time in milliseconds, replaceable where time must be controlled.
 */
interface TimeProvider {
    fun now(): Long
}

class SystemTimeProvider : TimeProvider {
    override fun now(): Long = System.currentTimeMillis()

    /**
     * Returns the same value as now(), under System's method name.
     */
    fun currentTimeMillis(): Long = now()
}
