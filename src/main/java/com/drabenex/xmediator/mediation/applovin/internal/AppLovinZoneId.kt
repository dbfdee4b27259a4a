package com.drabenex.xmediator.mediation.applovin.internal

/**
 * The AppLovin zone an ad is loaded for (the "zone_id" param).
 */
@JvmInline
value class AppLovinZoneId(val value: String)
