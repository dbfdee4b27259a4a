package com.drabenex.xmediator.mediation.chartboost.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Shared by every log call in this adapter so its messages sort under one category.
 */
private val chartboostCategory = Category("NW-CHARTBOOST")

internal fun Category.Companion.getCategoryName() = chartboostCategory
// The getter gets its own JVM name: getCategoryName() above already takes the plain one.
@get:JvmName("categoryName")
internal val Category.Companion.categoryName get() = chartboostCategory
