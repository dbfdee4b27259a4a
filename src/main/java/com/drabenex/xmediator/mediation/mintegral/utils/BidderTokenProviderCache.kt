/*
 * Keeps the first token from BidManager.getBuyerUid, or from the injected getBidderToken, and
 * returns it on every later fetch without asking again. setApplicationContext must run first,
 * because fetchBidderToken returns null and caches nothing while no context is stored.
 */
package com.drabenex.xmediator.mediation.mintegral.utils

import android.content.Context
import com.mbridge.msdk.mbbid.out.BidManager
import java.util.concurrent.atomic.AtomicReference

/**
 * Class that caches to avoid redudant calls to BidManager.getBuyerUid
 */
internal class BidderTokenProviderCache(
    private val getBidderToken: (Context) -> String = { BidManager.getBuyerUid(it) },
) {
    private val cachedToken = AtomicReference<String?>(null)
    private var appContext: Context? = null

    fun setApplicationContext(applicationContext: Context) {
        appContext = applicationContext
    }

    suspend fun fetchBidderToken() = appContext?.let { context ->
        cachedToken.get() ?: getBidderToken(context)
    }?.also {
        cachedToken.set(it)
    }
}
