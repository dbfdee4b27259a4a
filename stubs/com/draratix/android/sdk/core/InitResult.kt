// Stand-in for com.draratix.android.sdk.core.InitResult of the DraraTix SDK, which is not rebuilt
// here: whether the SDK initialized, and why not.
package com.draratix.android.sdk.core

data class InitResult(val initialized: Boolean, val reason: String? = null)
