package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Categories of the AppLovin adapter's APS (Amazon Publisher Services) and MAX debugger helpers.
 */
private val apsCategoryValue = Category("NW-APPLOVIN-APS")
private val debuggerCategoryValue = Category("NW-APPLOVIN-DEBUGGER")

/**
 * These are exposed as Category companion extensions. Each value is created once and the same
 * instance is returned on every read.
 */
internal val Category.Companion.apsCategory: Category
    get() = apsCategoryValue

internal val Category.Companion.debuggerCategory: Category
    get() = debuggerCategoryValue
