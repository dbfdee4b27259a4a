/*
 * Builds a server bidding adapter that asks the Unity Ads SDK for a bidder token for a given ad
 * format and extras. Calling getServerParams goes through wrapCallback, requestToken issues the
 * SDK request, and onTokenReceived turns the callback's token into either a RequestFailed error or
 * a response carrying the token under the buyer_uid key.
 */
package com.drabenex.xmediator.mediation.unity.utils

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.unity3d.ads.AdFormat
import com.unity3d.ads.TokenConfiguration
import com.unity3d.ads.UnityAds

internal class BidderTokenProvider {

    /**
     * Each call returns a new adapter that captures adFormat and extras; no token is requested
     * until getServerParams is invoked, and each invocation issues a fresh SDK request.
     */
    fun createServerBidderToken(
        adFormat: AdFormat,
        extras: Map<String, Any> = emptyMap()
    ): ServerBidderAdapter {
        return object : ServerBidderAdapter {
            override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
                return wrapCallback { continuation -> requestToken(adFormat, extras, continuation) }
            }

            private fun requestToken(
                adFormat: AdFormat,
                extras: Map<String, Any>,
                continuation: SafeContinuation<Either<AdapterLoadError, ServerBidderAdapterResponse>>
            ) {
                UnityAds.getToken(TokenConfiguration(adFormat, extras)) { token: String? ->
                    onTokenReceived(continuation, token)
                }
            }

            private fun onTokenReceived(
                continuation: SafeContinuation<Either<AdapterLoadError, ServerBidderAdapterResponse>>,
                token: String?
            ) {
                // Null, empty and whitespace-only tokens, such as " ", are all treated as a
                // failure, so the response never carries an unusable buyer_uid.
                if (token.isNullOrBlank()) {
                    logFailure()
                    continuation.resume(error(AdapterLoadError.RequestFailed(message = "TOKEN_GENERATION_FAILED")))
                } else {
                    logTokenReceived(token)
                    // The token is the only entry in the server params map.
                    continuation.resume(success(ServerBidderAdapterResponse(mapOf("buyer_uid" to token))))
                }
            }

            private fun logTokenReceived(token: String) {
                XMediatorLogger.debug(Category.category) { "Bidder Token received: $token" }
            }

            private fun logFailure() {
                XMediatorLogger.error(Category.category) { "Bidder Token generation failed: null or blank token received" }
            }
        }
    }
}
