/*
 * Defines the shared NW-INMOBI logging category, which the InMobi property and getCategory() on
 * Category's companion both return.
 */
package com.drabenex.xmediator.mediation.inmobi.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val inMobiCategory = Category("NW-INMOBI")

internal val Category.Companion.InMobi: Category
    get() = inMobiCategory
internal fun Category.Companion.getCategory(): Category = inMobiCategory
