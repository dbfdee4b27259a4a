/*
 * Lists the reasons a show cannot go ahead. toString returns each case's message, so logging a
 * ShowError prints that text. Only Capped and ShowFailed carry data.
 */
package com.drabenex.xmediator.core.api.entities

sealed class ShowError {

    object AlreadyUsed : ShowError() {
        override val message: String
            get() = "Already used."
    }

    object NoLongerAvailable : ShowError() {
        override val message: String
            get() = "No longer available."
    }

    /**
     * Two Capped values with the same ruleId are equal and print the same message.
     */
    data class Capped(val ruleId: String) : ShowError() {
        override val message: String
            get() = "Capped. Rule: $ruleId"
    }

    object Loading : ShowError() {
        override val message: String
            get() = "Is loading."
    }

    object NotRequested : ShowError() {
        override val message: String
            get() = "Not requested."
    }

    /**
     * Each non-null field adds one sentence; for example, ShowFailed(3, null) gives "Show failed.
     * Adapter code 3." and ShowFailed() gives just "Show failed."
     */
    data class ShowFailed(val adapterCode: Int? = null, val errorName: String? = null) : ShowError() {
        override val message: String
            get() {
                val message = StringBuilder()
                message.append("Show failed.")

                adapterCode?.let {
                    message.append(" Adapter code $it.")
                }

                errorName?.let {
                    message.append(" Adapter error name $it.")
                }

                return message.toString()
            }
    }

    abstract val message: String

    override fun toString(): String {
        return message
    }
}
