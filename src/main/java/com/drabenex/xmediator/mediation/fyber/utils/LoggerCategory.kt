package com.drabenex.xmediator.mediation.fyber.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Single shared tag so every Fyber log line can be filtered under one category.
 */
private val fyberCategory = Category("NW-FYBER")

/**
 * Extension on the companion so callers write Category.getLoggerTag() like a built-in category.
 */
internal fun Category.Companion.getLoggerTag(): Category = fyberCategory
// The getter gets its own JVM name: getLoggerTag() above already takes the plain one.
@get:JvmName("loggerTag")
internal val Category.Companion.loggerTag: Category get() = fyberCategory
