// Stand-in for the SDK's AdapterType (the ad service's waterfall, not in the tree): which kind of
// adapter ran an instance; in this build every instance runs on one of the SDK's own (X3M)
// network adapters.
package com.drabenex.xmediator.core.domain.waterfall.entities.result

enum class AdapterType { X3M }
