// Stand-in for the Loomit test mode's TestBannerAdapter (debuggingsuite/loomit/testmode/creative/
// inline, not in the tree): a banner with no network - it loads after the configured test time
// (or fails with the configured error) through TestBannerBehavior and shows the test creative
// view; its colours come from one shared sequence the native test ad uses too.
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.inline

import android.content.Context
import android.view.View
import androidx.annotation.ColorRes
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.TestLoadParams
import java.util.concurrent.atomic.AtomicInteger

internal class TestBannerAdapter(
    loadParams: TestLoadParams,
    private val applicationContext: Context,
    private val bannerSize: BannerSize,
) : BannerAdapter {
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = false

    private var behavior: TestBannerBehavior? = TestBannerBehavior(
        loadParams = loadParams,
        onLoaded = { onLoaded() },
        onFailedToLoad = { loadListener?.onFailedToLoad(it) },
    )

    override fun load() {
        behavior?.load()
    }

    private fun onLoaded() {
        view = TestNetworkBannerView(applicationContext, bannerSize).apply {
            setColor(nextColor())
            setOnClickListener { showListener?.onClicked() }
            startAnimation()
        }
        loadListener?.onLoaded(AdapterLoadInfo(subNetwork = "sub_network_test"))
    }

    override fun destroy() {
        behavior?.destroy()
        behavior = null
        (view as? TestNetworkBannerView)?.stopAnimation()
        view = null
        loadListener = null
        showListener = null
    }

    companion object {
        private val colors = listOf(
            R.color.com_weldedor_color_loomit_blue,
            R.color.com_weldedor_color_x3m_red,
            R.color.com_weldedor_color_green_chip_text,
            R.color.com_weldedor_color_accent,
        )
        private val colorIndex = AtomicInteger(0)

        /** The next colour of the sequence, cycling. */
        @ColorRes
        internal fun nextColor(): Int = colors[colorIndex.getAndUpdate { (it + 1) % colors.size }]
    }
}
