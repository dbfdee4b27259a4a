package com.drabenex.xmediator.core.domain.mediation.errors

import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * Why an adapter failed to show a loaded ad.
 */
sealed class AdapterShowError {

    data class ShowFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val message: String? = null,
    ) : AdapterShowError()

    /**
     * Blocked carries only a reason. toShowError reports it as ShowFailed with the reason as
     * errorName and no adapter code.
     */
    data class Blocked(val reason: String) : AdapterShowError()
}

/** The show error the app's listener gets: a block is reported as a failed show named by its reason. */
fun AdapterShowError.toShowError(): ShowError = when (this) {
    is AdapterShowError.ShowFailed -> ShowError.ShowFailed(adapterCode, errorName)
    is AdapterShowError.Blocked -> ShowError.ShowFailed(errorName = reason)
}
