/*
 * Lets the first class passed to checkInit claim initialization; later calls with that same class
 * succeed, while any other class gets ReInitialization.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object IronSourceSdkInitChecker {

    private val mutex = Mutex()
    private var initializedClass: Class<*>? = null

    /**
     * The mutex makes the read-and-set atomic, so two concurrent first calls cannot both see null
     * and both claim it.
     */
    suspend fun checkInit(clazz: Class<*>) =
        mutex.withLock {
            when (initializedClass) {
                null -> {
                    initializedClass = clazz
                    success(Unit)
                }
                clazz -> success(Unit)
                else -> error(AdapterLoadError.ReInitialization)
            }
        }
}
