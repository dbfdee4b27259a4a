// Stand-in for the debugging suite's RestartBannerState (debuggingsuite/loomit/main/presentation,
// not in the tree): which "restart the app" banner the main menu shows after an A/B group change.
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation

enum class RestartBannerState { NONE, AFTER_FORCE_SET, AFTER_RESET }
