/*
 * Tracks the last category and message pair to spot consecutive repeats. getStatus counts repeats
 * and, at the next different message, reports how many were skipped together with the repeated
 * pair. isDuplicate only compares against and updates the shared last message, and leaves the
 * count alone.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Category

internal class LogMessageDeduplicator {
    private var lastMessage: MessageData? = null
    private var duplicateCount = 0

    data class MessageData(val category: Category, val message: String)

    fun getStatus(category: Category, message: String): LogMessageStatus {
        val currentMessage = MessageData(category, message)
        val last = lastMessage
        return if (currentMessage == last) {
            duplicateCount++
            LogMessageStatus.Duplicate
        } else {
            val foundDuplicates = duplicateCount
            duplicateCount = 0
            lastMessage = currentMessage
            // For example, A, A, A, B gives Unique, Duplicate, Duplicate, then AfterDuplicates(2,
            // A).
            if (foundDuplicates > 0 && last != null) {
                LogMessageStatus.AfterDuplicates(foundDuplicates, last)
            } else {
                LogMessageStatus.Unique
            }
        }
    }

    fun isDuplicate(category: Category, message: String): Boolean {
        val currentMessage = MessageData(category, message)
        return if (currentMessage == lastMessage) {
            true
        } else {
            lastMessage = currentMessage
            false
        }
    }

    fun reset() {
        lastMessage = null
        duplicateCount = 0
    }
}
