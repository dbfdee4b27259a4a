/*
 * Keeps recent log entries in memory in an LruList sized by capacity, which is 50 by default, and
 * stamps each entry with the time provider's now. Messages stay unevaluated lambdas, and clear
 * returns a snapshot list before emptying the cache.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.domain.core.SystemTimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

internal class CacheLogger(
    capacity: Int = DEFAULT_CAPACITY,
    private val timeProvider: TimeProvider = SystemTimeProvider(),
) {
    val cache = LruList<CachedLog>(capacity)

    fun clear(): List<CachedLog> {
        val result = cache.toList()
        cache.clear()
        return result
    }

    fun log(category: Category, level: Level, message: () -> String) {
        cache += CachedLog(timeProvider.now(), category, level, message)
    }

    private companion object {
        const val DEFAULT_CAPACITY = 50
    }
}
