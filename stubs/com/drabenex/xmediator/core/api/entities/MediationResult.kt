// Stand-in for the SDK's MediationResult entity (not in the tree): what the optional mediation
// callback of XMediatorSdk.initialize receives once the mediation networks were started.
package com.drabenex.xmediator.core.api.entities

data class MediationResult(val networks: List<String>)
