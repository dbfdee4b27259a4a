package com.drabenex.xmediator.mediation.ironsource.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * One shared instance, so every lookup through the extension returns the same category object.
 */
private val IRONSOURCE_CATEGORY = Category("NW-IRONSOURCE")

internal val Category.Companion.ironSourceCategory: Category
    get() = IRONSOURCE_CATEGORY
