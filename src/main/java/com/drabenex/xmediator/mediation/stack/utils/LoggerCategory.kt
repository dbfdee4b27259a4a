package com.drabenex.xmediator.mediation.stack.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Shared log category for this adapter, exposed through the Category companion below.
 */
private val tag = Category("NW-STACK")

val Category.Companion.stackLogTag get() = tag
