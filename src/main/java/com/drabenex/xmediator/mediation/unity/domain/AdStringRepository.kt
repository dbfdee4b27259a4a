/*
 * Contract for fetching an ad string by URL asynchronously, with cancellation.
 */
package com.drabenex.xmediator.mediation.unity.domain

internal interface AdStringRepository {
    fun getAdString(url: String, callback: (Result<String>) -> Unit)
    fun cancel()
}
