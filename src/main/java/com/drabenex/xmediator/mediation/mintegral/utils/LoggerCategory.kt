package com.drabenex.xmediator.mediation.mintegral.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Held in one top-level value so every use of Category.Mintegral shares a single instance.
 */
private val mintegralCategoryValue = Category("NW-MINTEGRAL")

internal val Category.Companion.Mintegral: Category
    get() = mintegralCategoryValue
internal val Category.Companion.mintegralCategory: Category get() = mintegralCategoryValue
// Own JVM name: the mintegralCategory getter already takes the plain one.
@JvmName("mintegralCategoryOf")
internal fun Category.Companion.getMintegralCategory(): Category = mintegralCategoryValue
