package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.ExpirationListener
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.RewardListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRepositoryEntities
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.initialization.InitializationCheck
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Manages a Rewarded unit
 */
class Rewarded(private val fullscreen: FullscreenAd) {

    /**
     * Releases the resources of this Rewarded ad.
     */
    fun destroy() = fullscreen.destroy()

    /**
     * Delegates to the wrapped ad, so this getter reads whatever the FullscreenAd holds and keeps
     * no copy of its own.
     */
    internal var expirationListener: ExpirationListener?
        get() = fullscreen.expirationListener
        set(value) {
            fullscreen.expirationListener = value
        }

    /**
     * Listener for the lifecycle events of the Rewarded ad
     */
    var listener: Listener?
        get() = (fullscreen.listener as? Listener)
        set(value) {
            // One Listener object is assigned to all three slots, which works because Listener
            // extends both LoadListener and ShowListener; setting null clears all three together.
            fullscreen.listener = value
            // Assigning all three in one setter keeps the load, show and lifecycle callbacks on
            // the same object, so they cannot drift apart.
            fullscreen.loadListener = value
            fullscreen.showListener = value
        }

    /**
     * Checks if an ad has been loaded and is ready to be displayed.
     *
     * @return `true` if an ad is loaded and ready to be shown, `false` otherwise.
     */
    fun isReady(): Boolean = fullscreen.isReady()

    /**
     * Checks whether the Rewarded Ad Space is capped or not.
     *
     * The [adSpace] represents the name of your Rewarded Ad Space.
     */
    fun isAdSpaceCapped(adSpace: String): Boolean = fullscreen.isAdSpaceCapped(adSpace)

    /**
     * Starts loading an ad.
     *
     * @param customProperties This custom properties will be added to the Ad Request.
     */
    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) = fullscreen.load(customProperties)

    /**
     * Shows a loaded ad.
     *
     * @param activity current activity.
     */
    fun show(activity: Activity) = fullscreen.show(activity, null)

    /**
     * Shows a loaded ad in the given ad space.
     *
     * @param activity current activity.
     * @param adSpace Location within your app or game where Rewarded impressions will start.
     */
    fun show(activity: Activity, adSpace: String) = fullscreen.show(activity, adSpace)

    /**
     * Listener for the lifecycle events of Rewarded.
     */
    interface Listener : LoadListener, ShowListener, RewardListener

    /**
     * Construction goes through these factories so the initialization check runs before any
     * FullscreenAd is built.
     */
    companion object {
        /**
         * Creates a new instance of the Rewarded ad.
         *
         * Only [placementId] is used; the other parameters are ignored.
         * @param activity the currently active activity.
         * @param placementId the name of the AdUnit where the ad will be shown.
         * @return the instance of the new [Rewarded].
         */
        @JvmStatic
        @JvmOverloads
        fun create(activity: Activity, placementId: String, test: Boolean = false, verbose: Boolean = false): Rewarded = create(placementId)

        /**
         * Creates a new instance of the Rewarded ad.
         *
         * @param placementId the name of the AdUnit where the ad will be shown.
         * @return the instance of the new [Rewarded].
         */
        @JvmStatic
        fun create(placementId: String): Rewarded {
            // Throws IllegalStateException with this message when the SDK is not initialized, so
            // create fails fast instead of returning an unusable ad.
            check(InitializationCheck().isInitialized()) {
                "XMediator has not been initialized yet. Make sure to call XMediator.initialize()"
            }
            // The ad type is fixed to REWARDED and the source to Main; placementId is passed
            // through unchanged.
            return Rewarded(DependencyContainer.createFullscreenAd(AdType.REWARDED, AdRepositoryEntities.AdSource.Main, placementId))
        }
    }
}
