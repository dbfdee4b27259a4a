// Stand-in for the ad service's show-failure reasons (not in the tree): what a failed show is
// reported as to tracking.
package com.drabenex.xmediator.core.domain.adprovider.adrepository.utils

object ShowFailedErrors {
    const val missingView = "missing_view"
}

enum class ShowFailureReason {
    INVALID_ADAPTER,
    VIEW_CREATION_FAILED,
    RENDER_FAILED,
}
