// Stand-in for the SDK's user-properties store (an ad-service part not in the tree): keeps the
// properties the app last saved, in memory.
package com.drabenex.xmediator.core.domain.userproperties

import com.drabenex.xmediator.core.api.entities.UserProperties

class UserPropertiesService {

    @Volatile
    var userProperties: UserProperties = UserProperties()
        private set

    val current: UserProperties
        get() = userProperties

    fun save(userProperties: UserProperties) {
        this.userProperties = userProperties
    }
}

/** RemoteLoggerV2 names the same service UserProperties2. */
typealias UserProperties2 = UserPropertiesService
