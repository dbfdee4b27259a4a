package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Category of the auto-loading fullscreen ads' load and retry lines.
 */
private val autoloadingAdCategory = Category("AutoloadingAd")

/**
 * One shared instance, so all auto-loading lines carry one category.
 */
internal val Category.Companion.autoloadingAd: Category
    get() = autoloadingAdCategory
