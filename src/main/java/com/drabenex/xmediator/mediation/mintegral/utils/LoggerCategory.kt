package com.drabenex.xmediator.mediation.mintegral.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Held in one top-level value so every use of Category.Mintegral shares a single instance.
 */
private val mintegralCategory = Category("NW-MINTEGRAL")

internal val Category.Companion.Mintegral: Category
    get() = mintegralCategory
