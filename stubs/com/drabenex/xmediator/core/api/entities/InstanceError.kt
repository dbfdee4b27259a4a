// Stand-in for the SDK's InstanceError (not in the tree): why one bidder of a prebid failed, carried
// by PrebidResult.FailureResult.
package com.drabenex.xmediator.core.api.entities

data class InstanceError(val message: String)
