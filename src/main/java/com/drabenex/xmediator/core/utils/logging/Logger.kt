/*
 * Contract for a log sink: suspend init, write entries, cancel.
 */
package com.drabenex.xmediator.core.utils.logging

interface Logger {

    fun cancel()

    suspend fun init()

    fun log(timestamp: Long?, category: Category, level: Level, message: String)
}
