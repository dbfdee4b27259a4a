/*
 * Open base of adapter load errors. Three singleton cases print their own names, RequestFailed
 * carries the network's details, and other types such as NotSupportedError extend it too.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

/**
 * Why an adapter (or its network's initialization) failed to load an ad.
 */
open class AdapterLoadError {

    object InvalidConfiguration : AdapterLoadError() {
        override fun toString(): String = "InvalidConfiguration"
    }

    object Initialization : AdapterLoadError() {
        override fun toString(): String = "Initialization"
    }

    object ReInitialization : AdapterLoadError() {
        override fun toString(): String = "ReInitialization"
    }

    /**
     * Every field defaults to null, so a failure can carry only what the network supplied.
     */
    data class RequestFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val message: String? = null,
    ) : AdapterLoadError()
}
