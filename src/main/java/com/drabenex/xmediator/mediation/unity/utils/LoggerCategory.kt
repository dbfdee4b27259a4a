/*
 * Exposes one shared Unity logging category under four alias properties on Category's companion,
 * so every name yields the same instance.
 */
package com.drabenex.xmediator.mediation.unity.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val unityCategory = Category("NW-UNITY")
val Category.Companion.category get() = unityCategory
val Category.Companion.unity: Category get() = unityCategory
val Category.Companion.unityLogTag: Category get() = unityCategory
val Category.Companion.loggerCategory: Category get() = unityCategory
