/*
 * Holds a map of typed custom properties read through typed getters and made through Builder or
 * buildCustomProperties. That function creates an empty Builder, runs the block on it and returns
 * the built result.
 */
package com.drabenex.xmediator.core.api.entities

class CustomProperties constructor(private val properties: Map<String, Any> = emptyMap()) {

    fun getAll(): Map<String, Any> = properties

    /**
     * Each getter returns null both when the key is missing and when the stored value has another
     * type, since as? never throws.
     */
    fun getBoolean(key: String): Boolean? = properties[key] as? Boolean
    fun getFloat(key: String): Float? = properties[key] as? Float
    fun getDouble(key: String): Double? = properties[key] as? Double
    fun getInt(key: String): Int? = properties[key] as? Int
    fun getLong(key: String): Long? = properties[key] as? Long
    fun getString(key: String): String? = properties[key] as? String

    /**
     * Element types are erased at runtime, so this only checks that the value is a Set of some
     * kind.
     */
    @Suppress("UNCHECKED_CAST")
    fun getStringSet(key: String): Set<String>? = properties[key] as? Set<String>

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as CustomProperties

        // Equality is delegated to the maps, so two instances are equal when they hold the same
        // keys with equal values.
        if (properties != other.properties) return false

        return true
    }

    override fun hashCode(): Int {
        return properties.hashCode()
    }

    override fun toString(): String {
        return "CustomProperties[" + properties + "]"
    }

    class Builder(properties: Map<String, Any> = emptyMap()) {
        /**
         * Copies the given map, so add and remove calls never change the caller's map.
         */
        private val properties = properties.toMutableMap()

        /**
         * Each add replaces any earlier value under the same key and returns this builder for
         * chaining.
         */
        fun addBoolean(key: String, value: Boolean): Builder = apply {
            properties[key] = value
        }

        // Floats are stored widened to Double
        fun addFloat(key: String, value: Float): Builder = apply {
            properties[key] = value.toDouble()
        }

        fun addDouble(key: String, value: Double): Builder = apply {
            properties[key] = value
        }

        fun addInt(key: String, value: Int): Builder = apply {
            properties[key] = value
        }

        fun addLong(key: String, value: Long): Builder = apply {
            properties[key] = value
        }

        fun addString(key: String, value: String): Builder = apply {
            properties[key] = value
        }

        fun addStringSet(key: String, value: Set<String>): Builder = apply {
            properties[key] = value
        }

        /**
         * Removing a key that is not present leaves the map unchanged.
         */
        fun remove(key: String): Builder = apply {
            properties.remove(key)
        }

        fun build(): CustomProperties {
            return CustomProperties(properties)
        }

    }
}

fun buildCustomProperties(block: CustomProperties.Builder.() -> Unit): CustomProperties {
    val builder = CustomProperties.Builder()
    builder.block()
    return builder.build()
}
