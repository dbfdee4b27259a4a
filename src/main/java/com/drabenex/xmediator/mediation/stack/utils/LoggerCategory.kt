package com.drabenex.xmediator.mediation.stack.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Shared log category for this adapter, exposed through the Category companion below.
 */
private val tag = Category("NW-STACK")

val Category.Companion.stackLogTag get() = tag

// The adapters call it in both forms; own JVM name beside the getter.
@JvmName("stackLogTagOf")
fun Category.Companion.stackLogTag(): Category = tag
