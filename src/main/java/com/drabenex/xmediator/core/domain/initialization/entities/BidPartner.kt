/*
 * Describes one bidding partner by its id and name, with a free-form parameter map.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

data class BidPartner(
    val id: String,
    val name: String,
    val params: Map<String, Any>,
)
