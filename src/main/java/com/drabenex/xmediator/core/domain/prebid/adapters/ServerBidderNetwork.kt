/*
 * Server-side counterpart of ClientBidderNetwork: a network creates one server bidder adapter per
 * ad format, with no configuration argument.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

interface ServerBidderNetwork : InitializableNetwork {
    /**
     * Unlike the client factories these are not suspending; each defaults to
     * Either.Left(NotSupportedError) until overridden.
     */
    fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        Either.Left(NotSupportedError)
    fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        Either.Left(NotSupportedError)
    fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        Either.Left(NotSupportedError)
}
