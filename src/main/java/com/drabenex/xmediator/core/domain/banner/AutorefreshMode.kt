package com.drabenex.xmediator.core.domain.banner

/**
 * Who refreshes a banner: the SDK with its timers, or the network's own SDK.
 */
enum class AutorefreshMode {
    Sdk,
    Network,
}
