/*
 * Maps a debug geography to a fixed integer code from 0 to 4, one object per code.
 */
package com.drabenex.xmediator.core.api.entities

sealed class CMPDebugGeography(val value: Int) {
    object Disabled : CMPDebugGeography(0)
    object EEA : CMPDebugGeography(1)
    object NotEEA : CMPDebugGeography(2)
    object RegulatedUSState : CMPDebugGeography(3)
    object Other : CMPDebugGeography(4)

    companion object {
        /**
         * Unknown codes, such as 7 or -1, fall back to Disabled instead of failing.
         */
        fun from(value: Int): CMPDebugGeography {
            return when (value) {
                0 -> Disabled
                1 -> EEA
                2 -> NotEEA
                3 -> RegulatedUSState
                4 -> Other
                else -> Disabled
            }
        }
    }
}
