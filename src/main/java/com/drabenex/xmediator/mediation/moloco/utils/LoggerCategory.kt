package com.drabenex.xmediator.mediation.moloco.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * One shared instance, so every use of the extension returns the same category for Moloco log
 * filtering.
 */
private val molocoCategory = Category("NW-MOLOCO")

/**
 * Logger category used for Moloco SDK logs.
 */
val Category.Companion.loggerCategory: Category
    get() = molocoCategory
// Own JVM name: the loggerCategory getter already takes the plain one.
@JvmName("loggerCategoryOf")
fun Category.Companion.getLoggerCategory(): Category = molocoCategory
