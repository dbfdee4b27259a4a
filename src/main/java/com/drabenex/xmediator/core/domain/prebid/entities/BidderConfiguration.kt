package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

/**
 * What a client bidder needs to bid for one slot.
 */
open class BidderConfiguration(val bidSlot: BidSlot, val consent: ConsentConfiguration = ConsentConfiguration())
