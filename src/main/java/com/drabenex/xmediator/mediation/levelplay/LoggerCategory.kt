package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.utils.logging.Category

private val DEBUG_CATEGORY = Category("NW-LEVELPLAY-DEBUG")

/**
 * Builds a new Category on each call.
 */
fun Category.Companion.getCategory(): Category {
    return Category("NW-LEVELPLAY")
}

val debugCategory get() = DEBUG_CATEGORY
val Category.Companion.kCategory: Category get() = getCategory()
val Category.Companion.levelPlayCategory: Category get() = getCategory()
val levelPlayLogCategory get() = Category.getCategory()
val Category.Companion.debugCategory: Category get() = DEBUG_CATEGORY

// The rewarded adapter calls it as a function; own JVM name beside the getter.
@JvmName("debugCategoryOf")
fun Category.Companion.debugCategory(): Category = DEBUG_CATEGORY
