/*
 * Shorthands that log a lazily built message at debug, info or error level, under a category made
 * from the given tag.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.iaf

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal fun logd(tag: String, message: () -> String) = XMediatorLogger.debug(Category(tag), message)

internal fun logi(tag: String, message: () -> String) = XMediatorLogger.info(Category(tag), message)

internal fun loge(tag: String, message: () -> String) = XMediatorLogger.error(Category(tag), message)
