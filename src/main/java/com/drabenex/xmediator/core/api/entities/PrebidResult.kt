/*
 * Models one prebid outcome as either a success with an optional eCPM or a failure with an
 * InstanceError. Both share bidder name, bid id, latency and extras through abstract members, so
 * callers read these without checking the subtype.
 */
@file:Suppress("INAPPLICABLE_JVM_NAME")

package com.drabenex.xmediator.core.api.entities

import kotlin.time.Duration

sealed class PrebidResult {

    /**
     * Each override repeats the JvmName annotation so Java sees one getter name, which the
     * file-level suppression permits.
     */
    data class SuccessResult(
        override val bidderName: String,
        override val bidId: String,
        @get:JvmName("getLatencyInMillis")
        override val latency: Duration,
        override val extras: Map<String, Any>,
        val bidEcpm: Float?
    ) : PrebidResult()

    data class FailureResult(
        override val bidderName: String,
        override val bidId: String,
        @get:JvmName("getLatencyInMillis")
        override val latency: Duration,
        override val extras: Map<String, Any>,
        val error: InstanceError
    ) : PrebidResult()

    // Exposed to Java as getLatencyInMillis, returning the raw Duration value.
    @get:JvmName("getLatencyInMillis")
    abstract val latency: Duration

    abstract val bidderName: String
    abstract val bidId: String
    abstract val extras: Map<String, Any>
}
