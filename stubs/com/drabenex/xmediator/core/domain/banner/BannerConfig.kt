// Stand-in for the SDK's BannerConfig (the ad service's waterfall settings for banners, not in the
// tree): a waterfall's banner settings; the Loomit test mode's waterfall uses the defaults.
package com.drabenex.xmediator.core.domain.banner

sealed class BannerConfig {
    object Defaults : BannerConfig()
}
