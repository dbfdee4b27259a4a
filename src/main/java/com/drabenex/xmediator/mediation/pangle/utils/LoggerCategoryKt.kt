/*
 * Exposes two fixed logger categories as properties on Category's companion. Each getter returns
 * the same shared instance.
 */
@file:JvmName("LoggerCategoryKt")

package com.drabenex.xmediator.mediation.pangle.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val pangleCategoryValue = Category("NW-PANGLE")
private val pangleC2sCategoryValue = Category("NW-PANGLE-C2S")
val Category.Companion.pangleCategory: Category get() = pangleCategoryValue
val Category.Companion.pangleC2sCategory: Category get() = pangleC2sCategoryValue
