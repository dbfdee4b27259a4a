package com.weldedor.android.xmediator.core.domain.context

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Category of the activity tracking that provides the current context.
 */
private val contextProviderCategory = Category("ContextProvider")

/**
 * One shared instance, so all activity-tracking lines carry one category.
 */
internal val Category.Companion.contextProvider: Category
    get() = contextProviderCategory
