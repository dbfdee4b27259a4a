package com.drabenex.xmediator.mediation.vungle.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * One shared instance, so every Vungle log line carries the same tag.
 */
private val vungleCategoryValue = Category("NW-VUNGLE")

/**
 * Property and function return the same instance, so Kotlin and Java callers log under one tag.
 */
internal val Category.Companion.vungleCategory: Category
    get() = vungleCategoryValue

// Own JVM name: the vungleCategory getter already takes the plain one.
@JvmName("vungleCategoryOf")
internal fun Category.Companion.getVungleCategory(): Category = vungleCategoryValue
