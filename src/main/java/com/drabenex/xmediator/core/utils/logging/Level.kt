package com.drabenex.xmediator.core.utils.logging

/**
 * Log levels from least to most severe; NONE filters everything. A configured level allows itself
 * and every level declared after it. verbosity runs the other way: the more detail a level lets
 * through, the higher it is.
 */
enum class Level(val verbosity: Int) {
    /**
     * For example, a configured INFO (3) lets WARN (2) and ERROR (1) through but not DEBUG (4).
     */
    DEBUG(4),
    INFO(3),
    WARN(2),
    ERROR(1),
    NONE(0);

    companion object {
        /**
         * Case-insensitive, e.g. "debug" or "WARN"; anything else gives null.
         */
        fun fromStringOrNull(value: String): Level? = values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
