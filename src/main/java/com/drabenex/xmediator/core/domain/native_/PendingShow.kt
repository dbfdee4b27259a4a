package com.drabenex.xmediator.core.domain.native_

/**
 * A show requested before the native ad was ready.
 */
class PendingShow(val configuration: NativeRenderConfiguration, val adSpace: String?)
