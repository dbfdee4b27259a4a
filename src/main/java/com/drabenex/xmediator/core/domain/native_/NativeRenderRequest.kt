package com.drabenex.xmediator.core.domain.native_

/**
 * An autorefresh show request: the render configuration and the ad space of the native view.
 */
class NativeRenderRequest(
    val nativeConfiguration: NativeRenderConfiguration,
    val nativeView: String?,
)
