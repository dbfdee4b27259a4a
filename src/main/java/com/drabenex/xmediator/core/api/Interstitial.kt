/*
 * Exposes interstitial ads to callers. The companion factories check that the SDK is initialized
 * and build an INTERSTITIAL FullscreenAd through DependencyContainer, and each instance method
 * then calls that object. One Listener set on the wrapper becomes both the load and show listener
 * of the FullscreenAd, so callbacks from both phases reach the same receiver. The wrapper keeps no
 * state of its own, so readiness, capping and any ordering between load and show are left to the
 * FullscreenAd.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.ExpirationListener
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRepositoryEntities
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.initialization.InitializationCheck
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Public wrapper that forwards every call to the wrapped FullscreenAd; it can only be built
 * through the create factories below.
 */
class Interstitial internal constructor(private val fullscreen: FullscreenAd) {

    /**
     * The getter casts the stored load listener back to Listener and yields null if something else
     * was stored there. The setter writes both fields, so assigning null clears load and show
     * callbacks together.
     */
    var listener: Listener?
        get() = fullscreen.listener as? Listener
        set(listener) {
            fullscreen.listener = listener
            fullscreen.showListener = listener
        }

    internal var expirationListener: ExpirationListener?
        get() = fullscreen.expirationListener
        set(value) {
            fullscreen.expirationListener = value
        }

    companion object {
        @JvmStatic
        fun create(activity: Activity, placementId: String): Interstitial =
            create(activity, placementId, test = false)

        @JvmStatic
        fun create(activity: Activity, placementId: String, test: Boolean): Interstitial =
            create(activity, placementId, test, verbose = false)

        /**
         * The test and verbose flags are ignored, so all four-, three- and two-argument overloads
         * end in create(placementId).
         */
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun create(activity: Activity, placementId: String, test: Boolean, verbose: Boolean): Interstitial =
            create(placementId)

        @JvmStatic
        fun create(placementId: String): Interstitial {
            // Creating before initialization throws IllegalStateException rather than returning an
            // unusable ad.
            if (!InitializationCheck().isInitialized()) {
                throw IllegalStateException("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
            }

            return Interstitial(DependencyContainer.createFullscreenAd(AdType.INTERSTITIAL, AdRepositoryEntities.Fullscreen.Interstitial, placementId))
        }
    }

    fun isReady(): Boolean = fullscreen.isReady()

    fun load() {
        load(customProperties = CustomProperties())
    }

    fun load(customProperties: CustomProperties = CustomProperties()) {
        fullscreen.load(customProperties)
    }

    fun destroy() {
        fullscreen.destroy()
    }

    fun isAdSpaceCapped(adSpace: String): Boolean = fullscreen.isAdSpaceCapped(adSpace)

    fun show(activity: Activity) {
        // A null ad space means the show is not tied to any named ad space.
        fullscreen.show(activity, null)
    }

    fun show(activity: Activity, adSpace: String) {
        fullscreen.show(activity, adSpace)
    }

    interface Listener : LoadListener, ShowListener
}
