package com.drabenex.xmediator.core.domain.mediation.errors

/**
 * Why an adapter failed to show a loaded ad.
 */
sealed class AdapterShowError {

    data class ShowFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val message: String? = null,
    ) : AdapterShowError()

    data class Blocked(val reason: String) : AdapterShowError()
}
