/*
 * Wraps a named app event with optional properties, where custom is true only for events made by
 * the custom factory.
 */
package com.drabenex.xmediator.core.api.entities

data class AppEvent internal constructor(
    val name: String,
    val properties: CustomProperties?,
    internal val custom: Boolean?,
) {
    companion object {
        /**
         * The standard factory leaves custom null, not false.
         */
        @JvmStatic
        @JvmOverloads
        fun standard(name: AppEventName, properties: CustomProperties? = null) =
            AppEvent(name.value, properties, null)

        @JvmStatic
        @JvmOverloads
        fun custom(name: String, properties: CustomProperties? = null) =
            AppEvent(name, properties, true)
    }
}
