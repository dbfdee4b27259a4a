package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * The kind of creative a bid carries.
 */
enum class BidType {
    /**
     * MRAID marks rich-media HTML creatives, and VAST marks video creatives.
     */
    MRAID,
    VAST,
}
