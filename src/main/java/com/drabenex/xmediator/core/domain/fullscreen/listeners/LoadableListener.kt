/*
 * Callback for an adapter load: success with load details, or failure with an AdapterLoadError.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

interface LoadableListener {

    /**
     * Default body wraps a bare creative id in AdapterLoadInfo, so implementers only handle the
     * info overload.
     */
    fun onLoaded(creativeId: String? = null) {
        onLoaded(AdapterLoadInfo(creativeId))
    }

    fun onLoaded(info: AdapterLoadInfo)

    fun onFailedToLoad(adapterLoadError: AdapterLoadError)

}
