// Stand-in for the SDK's AppEventName (not in the tree): the name of a standard app event, whose
// value AppEvent.standard records as the event name.
package com.drabenex.xmediator.core.api.entities

class AppEventName(val value: String) {
    override fun toString(): String = value
}
