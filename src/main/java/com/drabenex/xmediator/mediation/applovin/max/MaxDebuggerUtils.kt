/*
 * Opens AppLovin MAX's creative or mediation debugger on the SDK instance for the given context.
 * If getInstance yields null, each function logs a warning under the debugger category instead of
 * opening anything.
 */
package com.drabenex.xmediator.mediation.applovin.max

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.debuggerCategory

fun openCreativeDebugger(context: Context) {
    AppLovinSdk.getInstance(context)?.apply {
        // The setting is turned on first, so it is already in effect when showCreativeDebugger
        // runs on this same instance.
        settings.isCreativeDebuggerEnabled = true
        showCreativeDebugger()
    } ?: run {
        XMediatorLogger.warning(Category.debuggerCategory) {
            "Could not open MAX Mediation Debugger. You need to load an ad to ensure MAX's SDK is initialized."
        }
    }
}

fun openMediationDebugger(context: Context) {
    AppLovinSdk.getInstance(context)?.apply {
        showMediationDebugger()
    } ?: run {
        XMediatorLogger.warning(Category.debuggerCategory) {
            "Could not open MAX Mediation Debugger. You need to load an ad to ensure MAX's SDK is initialized."
        }
    }
}
