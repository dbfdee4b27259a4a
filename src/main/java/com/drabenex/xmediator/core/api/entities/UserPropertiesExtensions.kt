/*
 * Rebuilds custom properties from an editor-modified builder seeded with current values, and
 * returns the same instance.
 */
@file:JvmName("UserPropertiesExtensions")

package com.drabenex.xmediator.core.api.entities

fun UserProperties.editCustomPropertiesOf(editor: CustomPropertiesEditor): UserProperties = also {
    val builder = CustomProperties.Builder(customProperties.getAll())
    editor.edit(builder)
    customProperties = builder.build()
}
