package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner

/**
 * Pauses a banner while its view is off screen and resumes it when shown again.
 */
class BannerLifecycleHandler {
    suspend fun observeLifecycle(banner: Banner) {
        // Collecting a StateFlow never ends, so this suspends until cancelled; with no viewable it
        // returns at once.
        banner.viewable?.beingShownFlow?.collect { state ->
            when (state) {
                AdShownState.Shown -> banner.resume()
                AdShownState.NotShown -> banner.pause()
            }
        }
    }
}
