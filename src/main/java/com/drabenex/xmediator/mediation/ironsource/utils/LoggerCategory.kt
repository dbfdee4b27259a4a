package com.drabenex.xmediator.mediation.ironsource.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * One shared instance, so every lookup through the extension returns the same category object.
 */
private val IRONSOURCE_CATEGORY = Category("NW-IRONSOURCE")

internal val Category.Companion.ironSourceCategory: Category
    get() = IRONSOURCE_CATEGORY
internal val Category.Companion.ironSource: Category get() = IRONSOURCE_CATEGORY
// Own JVM name: the ironSourceCategory getter already takes the plain one.
@JvmName("ironSourceCategoryOf")
internal fun Category.Companion.getIronSourceCategory(): Category = IRONSOURCE_CATEGORY
