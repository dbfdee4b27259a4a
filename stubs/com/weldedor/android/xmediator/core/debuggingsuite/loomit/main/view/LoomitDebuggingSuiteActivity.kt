// Stand-in for the debugging suite's LoomitDebuggingSuiteActivity (debuggingsuite/loomit, not in
// this build): XMediatorSdk.openDebuggingSuite starts it through launch in the Loomit scope.
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view

import android.app.Activity
import android.content.Context
import android.content.Intent

class LoomitDebuggingSuiteActivity : Activity() {
    companion object {
        fun launch(context: Context) {
            // NEW_TASK because the caller's context may not be an Activity.
            context.startActivity(Intent(context, LoomitDebuggingSuiteActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
