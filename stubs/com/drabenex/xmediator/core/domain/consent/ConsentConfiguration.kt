// Stand-in for the SDK's consent configuration (ad-service core, not in the tree): the consent values
// the app and the CMP gave, handed to client bidders with their BidderConfiguration. Null = not known.
package com.drabenex.xmediator.core.domain.consent

class ConsentConfiguration(
    val hasUserConsent: Boolean? = null,
    val doNotSell: Boolean? = null,
    val isChildDirected: Boolean? = null,
    val economicArea: EconomicArea? = null,
)

/** Where the user is, as the server names it ("eea", "us", ...). */
@JvmInline
value class EconomicArea(val value: String)
