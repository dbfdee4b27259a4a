// Stand-in for the in-app network testing screen's Navigation events (debuggingsuite/inapp/
// presentation, not in the tree).
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

sealed class Navigation {
    object Exit : Navigation()
}
