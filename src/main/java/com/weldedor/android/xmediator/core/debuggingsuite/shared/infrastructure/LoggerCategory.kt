package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * The debugging suite's one log category, under the three names its screens use.
 */
private val debuggingSuiteCategory = Category("DebuggingSuite")

/**
 * All three accessors return the one instance, so the suite's lines share a category whichever
 * name a screen uses.
 */
val Category.Companion.debuggingSuite: Category
    get() = debuggingSuiteCategory

// Own JVM names: the debuggingSuite getter already takes getDebuggingSuite.
@get:JvmName("debuggingSuiteCategory")
val Category.Companion.DebuggingSuite: Category
    get() = debuggingSuiteCategory

@JvmName("debuggingSuiteCategoryOf")
fun Category.Companion.getDebuggingSuite(): Category = debuggingSuiteCategory
