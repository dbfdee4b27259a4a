/*
 * Sealed status with three cases: Unique, Duplicate, or AfterDuplicates carrying a duplicate count
 * and the previous message.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

internal sealed class LogMessageStatus {

    data class AfterDuplicates(
        val duplicateCount: Int,
        val previousMessage: LogMessageDeduplicator.MessageData,
    ) : LogMessageStatus()

    object Unique : LogMessageStatus()

    object Duplicate : LogMessageStatus()
}
