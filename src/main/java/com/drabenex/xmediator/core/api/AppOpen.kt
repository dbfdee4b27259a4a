package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRepositoryEntities
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.initialization.InitializationCheck
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * The AppOpen is a full-screen ad loaded through your mediation waterfall.
 */
class AppOpen(private val fullscreen: FullscreenAd) {

    /**
     * Combines load and show callbacks so one object can receive every event of this ad.
     */
    interface Listener : LoadListener, ShowListener

    companion object {
        /**
         * Create an [AppOpen] object to display fullscreen ads
         * @param placementId A placement used to identify the location in your app where the ad is to be
         * loaded and displayed.
         * @throws IllegalStateException if XMediator has not been initialized.
         * */
        @JvmStatic
        fun create(placementId: String): AppOpen {
            // Creation fails fast before any dependency is built, so no half-configured ad object
            // exists when initialization has not run.
            if (!InitializationCheck().isInitialized()) {
                throw IllegalStateException("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
            }
            // Both the ad type and the repository entry are fixed to app open; only the placement
            // varies between instances.
            val fullscreenAd = DependencyContainer.createFullscreenAd(
                AdType.APP_OPEN,
                AdRepositoryEntities.Fullscreen.AppOpen,
                placementId
            )
            return AppOpen(fullscreenAd)
        }
    }

    /**
     * Reads back only a value that implements Listener, so a load listener set directly on the
     * underlying ad reads as null here.
     */
    var listener: Listener?
        get() = fullscreen.listener as? Listener
        set(value) {
            fullscreen.listener = value
            // The same object is installed as both the load listener and the show listener, so
            // assigning null clears both.
            fullscreen.showListener = value
        }

    /**
     * Send a request to load an ad and check if the waterfall returned an ad so that you can display it.
     * @param customProperties Optional custom properties to pass to ad adapters.
     * */
    @JvmOverloads
    fun load(customProperties: CustomProperties = CustomProperties()) = fullscreen.load(customProperties)

    /**
     * Check if an ad is ready to be shown
     * @return true if you can show an ad, false otherwise
     */
    fun isReady() = fullscreen.isReady()

    /**
     * Display the fullscreen ad.
     * @param activity The current activity
     */
    fun show(activity: Activity) = fullscreen.show(activity, null)

    /**
     * Display the fullscreen ad.
     * @param activity The current activity
     * @param adSpace An ad space to group and split usage constraints between different
     * locations in your app that trigger the display of this ad type.
     */
    fun show(activity: Activity, adSpace: String) = fullscreen.show(activity, adSpace)

    /**
     * Signals that no more instances of the Ad will be used.
     */
    fun destroy() = fullscreen.destroy()

    /**
     * Queries the capping system to find out if an ad space is currently subjected to limits
     * preventing to show an ad in the current instant.
     *
     * @param adSpace Ad space to query
     * @return true when ad space is capped, false otherwise.
     */
    fun isAdSpaceCapped(adSpace: String): Boolean = fullscreen.isAdSpaceCapped(adSpace)

}
