package com.drabenex.xmediator.core.domain.native_

/**
 * How a native ad is rendered: the layout and the render options handed to the adapter.
 */
class NativeRenderConfiguration @JvmOverloads constructor(
    val layout: NativeLayout,
    val options: Map<String, Any> = emptyMap(),
)
