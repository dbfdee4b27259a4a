/*
 * Models HTTP failures as a socket timeout, whose message is its fixed name, or an unexpected
 * error carrying a message.
 */
package com.drabenex.xmediator.core.api.entities

sealed class HttpError {
    object SocketTimeout : HttpError() {
        private val name = "SocketTimeout"
        override val message: String get() = name
    }

    data class Unexpected(override val message: String) : HttpError()

    abstract val message: String
}
