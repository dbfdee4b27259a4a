/*
 * Stands in for an app open ad network in test mode: loading is handed to a TestBannerBehavior and
 * showing to a TestFullScreenBehavior. A successful load from the banner behavior sets loaded,
 * which isReady reports, and forwards the result to loadListener. Failures pass through unchanged.
 * onLoad has to run before isReady can return true, and onDestroy releases both behaviors.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.fullscreen

import android.app.Activity
import android.content.Context

import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.TestLoadParams
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.inline.TestBannerBehavior

internal class TestAppOpenAdapter(
    loadParams: TestLoadParams,
    applicationContext: Context,
    adType: AdType
) : AppOpenAdapter() {

    private var loaded = false
    /**
     * The callbacks read loadListener when they run, not when the adapter is built. A listener
     * attached after construction still gets the load result, and a fixed sub-network label is
     * reported on success.
     */
    private var bannerBehavior: TestBannerBehavior? = TestBannerBehavior(
        loadParams = loadParams,
        onLoaded = { this.loaded = true; loadListener?.onLoaded(AdapterLoadInfo(subNetwork = "sub_network_test")) },
        onFailedToLoad = { loadListener?.onFailedToLoad(it) }
    )

    // App open ads never grant rewards, so no reward listener is provided
    private var fullScreenBehavior: TestFullScreenBehavior? = TestFullScreenBehavior(
        loadParams = loadParams,
        applicationContext = applicationContext,
        getShowListener = { showListener },
        getRewardListener = { null },
        adType = adType
    )

    override fun isReady(): Boolean = loaded

    override fun onLoad() {
        bannerBehavior?.load()
    }

    /**
     * Both behaviors are set to null after being destroyed, so later onLoad or onShowed calls do
     * nothing because of the safe calls.
     */
    override fun onDestroy() {
        bannerBehavior?.destroy()
        bannerBehavior = null
        fullScreenBehavior?.destroy()
        fullScreenBehavior = null
    }

    override fun onShowed(activity: Activity) {
        fullScreenBehavior?.show()
    }
}
