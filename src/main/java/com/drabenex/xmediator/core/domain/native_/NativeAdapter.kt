/*
 * Contract for a loaded ad that can render native content: render fills a NativeView and returns
 * the resulting view or an AdapterShowError, while showListener receives show callbacks.
 */
package com.drabenex.xmediator.core.domain.native_

import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

interface NativeAdapter : Loadable {
    suspend fun render(
        nativeView: NativeView,
        adSpace: String?
    ): Either<AdapterShowError, NativeAdapterView>

    fun isReady(): Boolean

    var showListener: AdapterShowListener?
}
