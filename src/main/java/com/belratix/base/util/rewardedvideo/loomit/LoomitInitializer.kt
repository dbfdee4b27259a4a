/*
 * Starts the XMediator SDK once the consent step finishes, and on success notifies the
 * rewarded-video singleton. initialize runs the consent flow, and its completion callback calls
 * initXMediator. A synchronized flag lets the start happen at most once, even if initialize is
 * called repeatedly.
 */
package com.belratix.base.util.rewardedvideo.loomit

import android.app.Activity
import android.util.Log
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.weldedor.android.xmediator.core.api.XMediatorAds

/**
 * Gathers user consent first, then starts XMediator once.
 */
object LoomitInitializer {
    /**
     * Set before startWith and never reset, so a start that fails is never retried.
     */
    private var started = false

    @Synchronized
    private fun initXMediator(activity: Activity, appKey: String) {
        if (started) return
        started = true

        XMediatorAds.startWith(
            activity,
            appKey,
            InitSettings
                .Builder()
                .setTest(false)
                .setVerbose(false)
                .build(),
        ) { initResult ->
            if (initResult is InitResult.Error) {
                Log.e(
                    "Storm8",
                    "Loomit XMediator init - FAILED code=${initResult.errorCode} msg=${initResult.message} ($initResult)",
                )
            } else {
                Log.e("Storm8", "Loomit XMediator init - SUCCESS")
                // Reached only on success; an error result leaves the ads instance unnotified.
                LoomitRewardedVideoAds.getInstance().onSdkInitialized()
            }
        }
    }

    @JvmStatic
    fun initialize(activity: Activity, appKey: String) {
        LoomitConsentManager.gather(activity) {
            initXMediator(activity, appKey)
        }
    }

    @JvmStatic
    fun isInitialized(): Boolean = XMediatorAds.isInitialized()
}
