/*
 * UUID source behind an interface. The random implementation returns a fresh version-4 UUID string
 * on every call.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import java.util.UUID

interface UuidGenerator {
    fun generate(): String
}

class RandomUuidGenerator : UuidGenerator {
    override fun generate(): String = UUID.randomUUID().toString()
}
