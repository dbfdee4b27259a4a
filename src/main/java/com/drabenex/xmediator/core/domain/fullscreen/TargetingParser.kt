/*
 * Builds one comma-separated "key:value" string from a targeting map, in the map's own iteration
 * order. An entry is kept only if its value is one of the listed types. A list value becomes one
 * pair per element under the same key, and each element is filtered the same way. For example,
 * {"a" to 1, "b" to listOf("x", 2.0f)} gives "a:1,b:x,b:2.0".
 */
package com.drabenex.xmediator.core.domain.fullscreen

import kotlin.reflect.KClass

class TargetingParser {

    fun toKeywords( targeting: Map<String, Any>): String = targeting.entries
        .map { Entry(it.key, it.value) }
        .joinSupportedEntries()

    // Entries whose value is not of a supported type are left out
    private fun List<Entry>.joinSupportedEntries(): String = filter { entry ->
        supportedValueTypes
            .any { valueType -> valueType.isInstance(entry.value) }
    }
        .joinToString(",") { formatEntry(it) }

    private fun formatEntry(entry: Entry) = with(entry) {
        when (value) {
            is List<*> ->
                (value as List<Any>).map { Entry(key, it) }.joinSupportedEntries()
            else -> "$key:$value"
        }
    }

    data class Entry(val key: String, val value: Any)

    companion object {

        /**
         * Matching uses isInstance, so a Long or Short value matches no type and is dropped, while
         * any List implementation matches.
         */
        val supportedValueTypes: List<KClass<*>> = listOf(
            Boolean::class,
            Int::class,
            String::class,
            Float::class,
            Double::class,
            List::class,
        )
    }
}
