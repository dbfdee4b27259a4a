package com.drabenex.xmediator.core.domain.prebid.entities

/**
 * The parameters a network hands over for a server-side bid request (e.g. its buyer uid).
 */
class ServerBidderAdapterResponse(val params: Map<String, Any>)
