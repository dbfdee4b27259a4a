// Stand-in for com.draratix.android.sdk.core.DraraTixState of the DraraTix SDK, which is not
// rebuilt here.
package com.draratix.android.sdk.core

enum class DraraTixState { NOT_INITIALIZED, INITIALIZATION_IN_PROGRESS, INITIALIZATION_COMPLETE }
