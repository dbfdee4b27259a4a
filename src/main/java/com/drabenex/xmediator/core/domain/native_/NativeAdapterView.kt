/*
 * Pairs a rendered ad view with the native components the adapter made available.
 */
package com.drabenex.xmediator.core.domain.native_

import android.view.View

class NativeAdapterView(val nativeAdView: View, val availableComponents: Set<NativeComponent>)
