package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Log categories of the AppLovin adapters: the zone-based AppLovin network, the MAX client-bidding
 * network and the MAX postbid network.
 */
object AppLovinConstants {
    val logTag = Category("NW-APPLOVIN")
    val maxLogTag = Category("NW-MAX")
    /**
     * Distinct strings let the log lines of the three networks be told apart.
     */
    val TAG = Category("NW-MAX-POSTBID")
}
