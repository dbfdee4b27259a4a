/*
 * Provides a rewarded test adapter that works like the app open one but also hands a reward
 * listener to the show behavior. Loading goes through TestBannerBehavior, whose success callback
 * sets loaded and notifies loadListener. Showing goes through TestFullScreenBehavior, which reads
 * the show and reward listeners through lambdas at the moment it needs them. After onDestroy both
 * behaviors are null, and further load or show calls do nothing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.fullscreen

import android.app.Activity
import android.content.Context

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.TestLoadParams
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.inline.TestBannerBehavior

internal class TestFullScreenAdapter(
    loadParams: TestLoadParams,
    applicationContext: Context,
    adType: AdType
) : RewardedAdapter() {

    private var loaded = false
    private var bannerBehavior: TestBannerBehavior? = TestBannerBehavior(
        loadParams = loadParams,
        onLoaded = { this.loaded = true; loadListener?.onLoaded(AdapterLoadInfo(subNetwork = "sub_network_test")) },
        onFailedToLoad = { loadListener?.onFailedToLoad(it) }
    )
    /**
     * getRewardListener reads rewardListener again on each call, so a listener attached after
     * construction is still passed on at show time.
     */
    private var fullScreenBehavior: TestFullScreenBehavior? = TestFullScreenBehavior(
        loadParams = loadParams,
        applicationContext = applicationContext,
        getShowListener = { showListener },
        getRewardListener = { rewardListener },
        adType = adType
    )

    /**
     * The override adds no logic and keeps the base property's storage, so reads and writes behave
     * exactly as they do on the base class. getShowListener therefore sees whatever value was last
     * set.
     */
    override var showListener: AdapterShowListener?
        get() = super.showListener
        set(value) {
            super.showListener = value
        }

    override fun isReady(): Boolean = loaded

    override fun onLoad() {
        bannerBehavior?.load()
    }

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
