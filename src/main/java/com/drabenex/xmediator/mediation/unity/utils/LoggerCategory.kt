package com.drabenex.xmediator.mediation.unity.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * One shared instance, so every Unity log line carries the same "NW-UNITY" tag.
 */
private val unityCategory = Category("NW-UNITY")
val Category.Companion.category get() = unityCategory
