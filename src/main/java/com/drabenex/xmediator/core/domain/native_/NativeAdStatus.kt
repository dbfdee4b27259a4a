/*
 * Lifecycle states of a native ad, each holding what that stage needs. Being plain classes, two
 * instances of one state never compare equal.
 */
package com.drabenex.xmediator.core.domain.native_

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoadError

/**
 * Where a NativeAd is in its life.
 */
sealed class NativeAdStatus {
    class NotLoaded : NativeAdStatus()
    class Loading(val waterfall: NativeAdLoader) : NativeAdStatus()
    class LoadFailed(val error: WaterfallLoadError) : NativeAdStatus()
    class Loaded(val result: NativeLoadResult) : NativeAdStatus()
    class Shown(val ad: LoadedNativeAd) : NativeAdStatus()
    class ShowFailed(val error: NativeShowError) : NativeAdStatus()
    class Destroyed : NativeAdStatus()
}
