/*
 * Wraps Unity Ads loading and showing of one fullscreen placement behind the RewardedAdapter
 * callbacks. onLoad registers this instance's random id in a registry shared by all instances,
 * resolves load options asynchronously and then calls UnityAds.load. unityLoadListener sets the
 * ready flag on success, or releases the id on failure. onShowed posts UnityAds.show to the main
 * thread with options carrying the same id, and unityShowListener turns Unity's show events into
 * show and reward callbacks.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.infrastructure.AdStringServiceDefault
import com.drabenex.xmediator.mediation.unity.utils.IdsInUse
import com.drabenex.xmediator.mediation.unity.utils.unity
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsShowOptions
import java.util.UUID

class UnityFullscreenAdapter(
    private val loadParams: UnityLoadParams
) : RewardedAdapter() {

    companion object {

        /**
         * Shared by every instance, so a registration stays in place until a failure or onDestroy
         * removes it.
         */
        private val idsInUse = IdsInUse<UnityFullscreenAdapter>()
    }

    /**
     * Random for each instance; it keys the registry entry, is passed to the options resolver and
     * is set on the show options, which ties a load to its show.
     */
    private val objectId = UUID.randomUUID().toString()
    private val optionsResolver = AdLoadOptionsResolver(AdStringServiceDefault(), loadParams, objectId)

    /**
     * Written by onDestroy and read inside the resolve callback, which may run on another thread.
     */
    @Volatile
    private var destroyed = false
    private var loaded = false

    override fun isReady() = loaded

    override fun onDestroy() {
        destroyed = true
        optionsResolver.cancel()
        // Removes the entry only when it maps to this instance, so another adapter's registration
        // under the same id is left alone.
        if (idsInUse.isOwnedBy(objectId, this)) {
            idsInUse.remove(objectId)
        }
    }

    override fun onLoad() {
        // A fresh random id is present only if this instance already called onLoad and the id was
        // not released. A repeated load therefore fails with ALREADY_LOADED, while after a failed
        // resolve or load the id has been removed and a retry proceeds.
        if (idsInUse.contains(objectId)) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "ALREADY_LOADED"))
            return
        }

        idsInUse.add(objectId, this)

        // Both branches complete asynchronously. If the adapter is destroyed meanwhile,
        // loadListener hears nothing. After a successful load the id stays registered until
        // onDestroy.
        optionsResolver.resolve { result ->
            when (result) {
                is Either.Error -> {
                    idsInUse.remove(objectId)
                    loadListener?.onFailedToLoad(result.error)
                }
                is Either.Success -> {
                    // Skip loading if the adapter was destroyed while the options were being resolved
                    if (!destroyed) {
                        UnityAds.load(loadParams.placementId, result.value, unityLoadListener)
                    }
                }
            }
        }
    }

    override fun onShowed(activity: Activity) {
        // The show call is posted to the main looper, so it runs later on the main thread whatever
        // thread calls onShowed.
        Handler(Looper.getMainLooper()).post {
            UnityAds.show(activity, loadParams.placementId, createAdShowOptions(), unityShowListener)
        }
    }

    private fun createAdShowOptions(): UnityAdsShowOptions {
        XMediatorLogger.info(Category.unity) {
            "createAdShowOptions: $objectId"
        }
        return UnityAdsShowOptions().also { options ->
            options.setObjectId(objectId)
        }
    }

    private val unityLoadListener = object : IUnityAdsLoadListener {

        override fun onUnityAdsAdLoaded(placementId: String) {
            XMediatorLogger.info(Category.unity) {
                "onUnityAdsAdLoaded: $placementId"
            }
            loaded = true
            loadListener?.onLoaded()
        }

        override fun onUnityAdsFailedToLoad(
            placementId: String,
            error: UnityAds.UnityAdsLoadError,
            message: String
        ) {
            XMediatorLogger.info(Category.unity) {
                "onUnityAdsFailedToLoad: $placementId - ${error.name} - $message"
            }

            // Releasing the id lets a later onLoad on this adapter go ahead instead of being
            // rejected as already loaded.
            idsInUse.remove(objectId)
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = error.name))
        }
    }

    private val unityShowListener = object : IUnityAdsShowListener {

        override fun onUnityAdsShowClick(placementId: String) {
            showListener?.onClicked()
        }

        override fun onUnityAdsShowComplete(
            placementId: String,
            state: UnityAds.UnityAdsShowCompletionState
        ) {
            // Only a COMPLETED state grants the reward; any other completion state still reports a
            // dismissal, just without a reward.
            if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                rewardListener?.onEarnReward()
            }

            showListener?.onDismissed()
        }

        override fun onUnityAdsShowFailure(
            placementId: String,
            error: UnityAds.UnityAdsShowError,
            message: String
        ) {
            XMediatorLogger.warning(Category.unity) {
                "onUnityAdsShowFailure: $placementId - ${error.name} - $message"
            }

            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = error.name))
        }

        override fun onUnityAdsShowStart(placementId: String) {
            showListener?.onShowed()
        }
    }
}
