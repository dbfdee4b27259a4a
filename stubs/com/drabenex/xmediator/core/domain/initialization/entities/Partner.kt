// Stand-in for the SDK's Partner entity (the ad service's initialization response, not in the
// tree): one network the SDK was started with, by id, display name and adapter class name, with
// the parameters the app gave it.
package com.drabenex.xmediator.core.domain.initialization.entities

data class Partner(val id: String, val name: String, val className: String, val extras: Map<String, Any?> = emptyMap())
