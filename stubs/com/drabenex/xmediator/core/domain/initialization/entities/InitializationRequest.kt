// Stand-in for the SDK's InitializationRequest (what the SDK sends the ad service at start, not in
// the tree): the app key and the SDK version the debugging suite's own start request repeats.
package com.drabenex.xmediator.core.domain.initialization.entities

data class InitializationRequest(val appKey: String, val sdkVersion: String)
