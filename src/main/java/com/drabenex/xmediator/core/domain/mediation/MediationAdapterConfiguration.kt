/*
 * Holds the user ID for adapters, marked either as unchanged or as updated.
 */
package com.drabenex.xmediator.core.domain.mediation

data class MediationAdapterConfiguration(
    val userId: MediationAdapterProperty<String>
)
