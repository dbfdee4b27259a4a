// Stand-in for com.draratix.android.sdk.core.DraraTixErrors of the DraraTix SDK, which is not
// rebuilt here.
package com.draratix.android.sdk.core

enum class DraraTixErrors { SDK_NOT_INITIALIZED, AD_NOT_AVAILABLE, AD_ALREADY_SHOWING, INTERNAL_ERROR }
