/*
 * Models each partner's debugging tool as a sealed set of singleton objects. Each object pairs the
 * adapter class name to look for with a string resource used as its button label. Callers check
 * isAvailable first, then call open with an Activity. open reaches the partner's helper only
 * through reflection, so no partner type is referenced at compile time. Exceptions thrown by the
 * reflective calls are caught and logged as warnings instead of reaching the caller.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnAdInspectorClosedListener
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.lang.reflect.Proxy

/**
 * classname must equal the adapter's fully qualified name exactly, because it is matched against
 * the X3M partner class names and loaded in isAvailable. displayNameResource is passed to
 * Button.setText, so it must be a string resource id.
 */
sealed class TestingTool(val classname: String, val displayNameResource: Int) {

    object GoogleTestingTool : TestingTool(
        classname = "com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdsMediationNetwork",
        displayNameResource = R.string.com_weldedor_string_button_testing_tools_google
    ){
        /**
         * Tries the adapter's helper first and falls back to calling MobileAds directly. A click
         * on the Google button therefore makes at most two attempts.
         */
        override fun open(activity: Activity) {
            try {
                val utilsClass = Class.forName(
                    "com.drabenex.xmediator.mediation.google_ads.utils.AdInspectorUtilsKt"
                )
                val method = utilsClass.getMethod("openAdInspector", Context::class.java, Runnable::class.java)
                // Kotlin top-level functions are static methods of their file class, so invoke
                // gets null as the receiver.
                method.invoke(null, activity, getInspectorClosedCallback())
            } catch (e: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) {
                    "Couldn't open Google's AdInspector through adapter: ${e.message}, stacktrace: ${getStackTraceString(e)}"
                }
                // Reached for any failure in the adapter path: a missing helper class, a changed
                // signature, or an exception thrown inside the helper and wrapped in
                // InvocationTargetException.
                openAdInspectorDirectly(activity)
            }
        }

        private fun openAdInspectorDirectly(activity: Activity) {
            try {
                XMediatorLogger.debug(Category.debuggingSuite) { "Attempting to open Google's AdInspector using fallback" }
                val mobileAdsClass = MobileAds::class.java
                val method = mobileAdsClass.getMethod(
                    "openAdInspector",
                    Context::class.java,
                    OnAdInspectorClosedListener::class.java
                )
                // The listener is a dynamic proxy whose handler returns null for every interface
                // call and ignores the call's arguments.
                method.invoke(
                    null,
                    activity,
                    Proxy.newProxyInstance(
                        OnAdInspectorClosedListener::class.java.classLoader,
                        arrayOf(OnAdInspectorClosedListener::class.java),
                    ) { _, method, _ ->
                        if (method.name == "onAdInspectorClosed") {
                            // Runs only for onAdInspectorClosed, so the same closed log line
                            // appears whichever path opened the inspector.
                            getInspectorClosedCallback().run()
                        }
                        null
                    }
                )
            } catch (e: Exception) {
                // A failure here ends the attempt; nothing else is tried, and only the warning is
                // left behind.
                XMediatorLogger.warning(Category.debuggingSuite) {
                    "Couldn't open Google's AdInspector using fallback: ${e.message}, stacktrace: ${getStackTraceString(e)}"
                }
            }
        }

        /**
         * Builds a new Runnable on every call; its only effect is a debug log line.
         */
        private fun getInspectorClosedCallback() = Runnable {
            XMediatorLogger.debug(Category.debuggingSuite) { "Google's AdInspector closed." }
        }
    }

    object MaxTestingTool : TestingTool(
        classname = "com.drabenex.xmediator.mediation.applovin.XMediatorMaxPostbidMediationNetwork",
        displayNameResource = R.string.com_weldedor_string_button_testing_tools_max
    ){
        override fun open(activity: Activity) {
            try {
                val utilsClass = Class.forName(
                    "com.drabenex.xmediator.mediation.applovin.max.MaxDebuggerUtilsKt"
                )
                val method = utilsClass.getMethod("openMediationDebugger", Context::class.java)
                // With no fallback, a missing adapter or a throwing helper leaves only the
                // warning, and nothing opens.
                method.invoke(null, activity)
            } catch (e: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) {
                    "Couldn't open Max's Mediation Debugger through adapter: ${e.message}, stacktrace: ${getStackTraceString(e)}"
                }
            }
        }
    }

    object LevelPlayTestingTool : TestingTool(
        classname = "com.drabenex.xmediator.mediation.levelplay.XMediatorLevelPlayMediation",
        displayNameResource = R.string.com_weldedor_string_button_testing_tools_levelplay
    ){
        override fun open(activity: Activity) {
            try {
                val utilsClass = Class.forName(
                    "com.drabenex.xmediator.mediation.levelplay.LevelPlayExtensionsKt"
                )
                val method = utilsClass.getMethod("openIntegrationTestSuite", Context::class.java)
                method.invoke(null, activity)
            } catch (e: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) {
                    "Couldn't open LevelPlay's Test Suite through adapter: ${e.message}, stacktrace: ${getStackTraceString(e)}"
                }
            }
        }
    }

    object FairBidTestingTool : TestingTool(
        classname = "com.drabenex.xmediator.mediation.fairbid.XMediatorFairBidPostbidMediationNetwork",
        displayNameResource = R.string.com_weldedor_string_button_testing_tools_fairbid
    ){
        override fun open(activity: Activity) {
            try {
                val utilsClass = Class.forName(
                    "com.drabenex.xmediator.mediation.fairbid.utils.TestSuiteUtilsKt"
                )
                // getMethod matches parameter types exactly, so this lookup needs Activity; the
                // other tools look up a Context parameter instead.
                val method = utilsClass.getMethod("openTestSuite", Activity::class.java)
                method.invoke(null, activity)
            } catch (e: Exception) {
                XMediatorLogger.warning(Category.debuggingSuite) {
                    "Couldn't open FairBid Test Suite through adapter: ${e.message}, stacktrace: ${getStackTraceString(e)}"
                }
            }
        }
    }

    /**
     * Formats the throwable's stack trace as a string similar to [Throwable.printStackTrace]
     */
    internal fun getStackTraceString(throwable: Throwable): String = with(throwable) {
        // Yields the class name and message, then one tab-indented "at" line per frame. Causes and
        // suppressed exceptions are left out. For example, an exception with message "x" and two
        // frames gives three lines; a null message prints as "null".
        buildString {
            appendLine("${javaClass.name}: $message")
            stackTrace.forEach { e ->
                appendLine("\tat $e")
            }
        }
    }

    /**
     * Checks whether the classname is in classpath
     */
    fun isAvailable(): Boolean = try {
        // Class.forName loads and initializes the class through the caller's class loader. A
        // ClassNotFoundException means the adapter is absent and turns into false.
        Class.forName(classname)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    /**
     * Opens the testing tool
     */
    abstract fun open(activity: Activity)

}
