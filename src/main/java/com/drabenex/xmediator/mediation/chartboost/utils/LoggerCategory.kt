package com.drabenex.xmediator.mediation.chartboost.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Shared by every log call in this adapter so its messages sort under one category.
 */
private val categoryName = Category("NW-CHARTBOOST")

internal fun Category.Companion.getCategoryName() = categoryName
