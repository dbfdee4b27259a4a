/*
 * Contract for fetching an ad string by URL through a Result callback.
 */
package com.drabenex.xmediator.mediation.unity.domain

internal interface AdStringService {
    fun getAdString(url: String, callback: (Result<String>) -> Unit)
    fun cancel()
}
