// Stand-in for the SDK's CustomPropertiesEditor (not in the tree): the block
// UserProperties.editCustomPropertiesOf runs on a builder seeded with the current custom properties.
package com.drabenex.xmediator.core.api.entities

fun interface CustomPropertiesEditor {
    fun edit(builder: CustomProperties.Builder)
}
