/*
 * Holds the log category for consent-management messages.
 */
package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.utils.logging.Category

internal object CMPLogMessages {
    val tag = Category("CMP")
}
