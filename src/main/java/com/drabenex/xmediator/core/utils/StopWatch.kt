package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.domain.core.SystemTimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider

/**
 * Measures milliseconds from startTime, which callers set from clock.now() when the measured
 * action begins; until then it counts from creation.
 */
internal class StopWatch(val clock: TimeProvider = SystemTimeProvider()) {

    var startTime: Long = clock.now()

    /**
     * This is negative if startTime is set later than the clock's current reading.
     */
    fun elapsed(): Long = clock.now() - startTime
}
