/*
 * Sends adapter logs through XMediatorLogger under one shared category and prefixes each message
 * with a tag; messages stay lambdas, so they are built only if the logger runs them.
 */
package com.drabenex.xmediator.mediation.draratix.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * One shared category so all DraraTix adapter logs are tagged "NW-DRARATIX".
 */
private val draraTixCategory = Category("NW-DRARATIX")

internal val Category.Companion.CATEGORY: Category
    get() = draraTixCategory

/**
 * For example, info("Init") { "ok" } logs "Init ok".
 */
fun info(tag: String, message: () -> String) =
    XMediatorLogger.info(Category.CATEGORY) { "$tag ${message()}" }

fun debug(tag: String, message: () -> String) =
    XMediatorLogger.debug(Category.CATEGORY) { "$tag ${message()}" }

fun warning(tag: String, message: () -> String) =
    XMediatorLogger.warning(Category.CATEGORY) { "$tag ${message()}" }
