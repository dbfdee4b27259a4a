/*
 * Helpers that point a RemoteImageView at a URL, or at a per-name network icon.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

internal fun RemoteImageView.setNetworkImageUrl(url: String) {
    setImageUrl(url)
}

internal fun RemoteImageView.setNetworkImageUrlByName(name: String) {
    setNetworkImageUrl("https://debugging-suite-assets.example/networks/$name.png")
}
