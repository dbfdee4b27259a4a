// Stand-in for the SDK's LoadError entity (not in the tree): why a load failed, given to
// LoadListener.onFailedToLoad.
package com.drabenex.xmediator.core.api.entities

sealed class LoadError {
    object AppDisabled : LoadError()

    object PlacementDisabled : LoadError()

    object NoFill : LoadError()

    object AlreadyUsed : LoadError()

    data class RequestFailed(val error: HttpError) : LoadError() {
        override val message: String
            get() = "RequestFailed: ${error.message}"
    }

    open val message: String
        get() = javaClass.simpleName

    override fun toString(): String = message
}
