/*
 * Marks a setting as Unchanged or Updated with a new value. The out variance on Nothing lets the
 * single Unchanged object fit any type.
 */
package com.drabenex.xmediator.core.domain.mediation

sealed class MediationAdapterProperty<out T> {
    object Unchanged : MediationAdapterProperty<Nothing>()
    data class Updated<T>(val value: T) : MediationAdapterProperty<T>()
}
