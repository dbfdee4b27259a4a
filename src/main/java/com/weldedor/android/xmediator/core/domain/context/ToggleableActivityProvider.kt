/*
 * Picks an activity on each call from a runtime toggle: the top-activity provider when it is on,
 * the default provider otherwise. The first call with the toggle on drops the default provider, so
 * later calls with it off return null.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity

import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class ToggleableActivityProvider(
    private var defaultActivityProvider: DefaultActivityProvider?,
    private val topActivityProvider: TopActivityProvider
) : ActivityProvider {
    override fun provide(): Activity? {
        return if (XMediatorToggles.useTopActivity) {
            topActivityProvider.provide().also {
                defaultActivityProvider = null
            }
        } else {
            defaultActivityProvider?.provide()
        }
    }
}
