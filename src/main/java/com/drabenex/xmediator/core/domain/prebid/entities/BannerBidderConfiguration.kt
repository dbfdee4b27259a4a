package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

/**
 * A banner slot's bidder configuration: the slot and the banner size to bid for.
 */
class BannerBidderConfiguration internal constructor(
    bidSlot: BidSlot,
    internal val bannerSize: BannerSize,
    consent: ConsentConfiguration = ConsentConfiguration(),
) : BidderConfiguration(bidSlot, consent)
