package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/**
 * A network whose SDK is initialized once, with the parameters from the mediation configuration.
 */
interface InitializableNetwork {
    /**
     * The activity is nullable and weakly held. Initialization must work without one, and holding
     * it must not keep it alive.
     */
    suspend fun initialize(
        params: Map<String, Any>,
        context: Context,
        activity: WeakReference<Activity>?,
    ): Either<AdapterLoadError, Unit>

    /** Whether the network's SDK is already initialized with these parameters (never starts it). */
    suspend fun isInitialized(params: Map<String, Any>, context: Context): Either<AdapterLoadError, Boolean>
}
