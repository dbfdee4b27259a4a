// Stand-in for the debugging suite's DebuggingSuiteActivity (debuggingsuite/main/view, not in this
// build): XMediatorSdk.openDebuggingSuite starts it through launch.
package com.weldedor.android.xmediator.core.debuggingsuite.main.view

import android.app.Activity
import android.content.Context
import android.content.Intent

class DebuggingSuiteActivity : Activity() {
    companion object {
        fun launch(context: Context) {
            // NEW_TASK because the caller's context may not be an Activity.
            context.startActivity(Intent(context, DebuggingSuiteActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
