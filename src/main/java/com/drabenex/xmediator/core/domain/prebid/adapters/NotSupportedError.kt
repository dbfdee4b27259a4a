package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * A network does not support the requested format.
 */
object NotSupportedError : AdapterLoadError() {
    /**
     * A fixed name makes logs show the error rather than an object hash.
     */
    override fun toString(): String = "NotSupportedError"
}
