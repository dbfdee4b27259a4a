/*
 * Shared helpers for the debugging suite's screens and data. One helper closes an activity opened
 * before the dependency container is initialized. Others style the action bar and status bar in
 * one of two colors, open a plain-text share chooser, emit periodic ticks, pretty-print objects as
 * JSON and scale ints by the screen density. The functions share no state and can be called in any
 * order.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.utils

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.GsonBuilder
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flow

/**
 * finish() does not stop the caller, so an onCreate must return when this gives false. The message
 * goes to both the Android log and the SDK logger.
 */
fun Activity.checkSdkInitializedOrFinish(): Boolean {
    return if (!DependencyContainer.isInitialized()) {
        Log.e(Category.debuggingSuite.toString(), sdkNotInitializedMessage())
        XMediatorLogger.error(Category.debuggingSuite) { sdkNotInitializedMessage() }
        finish()
        false
    } else {
        true
    }
}

private fun Activity.sdkNotInitializedMessage() =
    "${javaClass.simpleName} opened before SDK initialization. Finishing activity."

fun Activity.configureActionBar(
    titleResourceId: Int,
    isLoomit: Boolean = false,
    isLogoEnabled: Boolean = false
) {
    // With no action bar, as under a theme without one, every bar call is skipped, but the status
    // bar color below is still set.
    actionBar?.setTitle(titleResourceId)
    actionBar?.setHomeAsUpIndicator(R.drawable.com_weldedor_drawable_baseline_arrow_back)
    actionBar?.setBackgroundDrawable(
        ColorDrawable(
            ContextCompat.getColor(
                this,
                if (isLoomit) R.color.com_weldedor_color_loomit_blue else R.color.com_weldedor_color_x3m_red
            )
        )
    )
    // The home area must be shown for the logo to appear there.
    if (isLogoEnabled) {
        actionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setLogo(R.drawable.com_weldedor_drawable_action_bar_logo)
            setDisplayUseLogoEnabled(true)
        }
    }
    // The status bar color is only applied below API 35
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        window.statusBarColor = ContextCompat.getColor(
            this,
            if (isLoomit) R.color.com_weldedor_color_loomit_blue else R.color.com_weldedor_color_x3m_red
        )
    }
}

/**
 * The Loomit test-mode screen's form: a Loomit bar. The suite's bars have neither a back arrow
 * (the screen is left with the system back) nor a toggle button, so both flags leave it as is.
 */
@Suppress("UNUSED_PARAMETER")
@JvmName("configureTestModeActionBar")
fun configureActionBar(activity: Activity, titleResourceId: Int, showBackButton: Boolean, hideToggleButton: Boolean) =
    activity.configureActionBar(titleResourceId, isLoomit = true)

// region Share
fun Activity.share(title: String, content: String) {
    val sendIntent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, content)
        type = "text/plain"
    }
    startActivity(
        Intent.createChooser(sendIntent, title)
    )
}
// endregion

internal fun tickerFlow(period: Duration, initialDelay: Duration = 0.seconds): Flow<Unit> = flow {
    // The first tick comes after initialDelay, then one every period: with 1s and 0s, ticks come
    // at 0s, 1s, 2s and so on. The flow never completes by itself and ends only when its collector
    // is cancelled. Because of conflate, a slow collector gets just the latest tick instead of a
    // backlog.
    delay(initialDelay)
    while (true) {
        emit(Unit)
        delay(period)
    }
}.conflate()

/**
 * A new Gson is built on each call, and the pretty printing gives indented, multi-line output.
 */
fun Any.toJsonString(): String =
    GsonBuilder().setPrettyPrinting().create().toJson(this)

/**
 * The result is truncated toward zero: 10 at density 2.75 gives 27.
 */
fun Int.toPx() = (this * Resources.getSystem().displayMetrics.density).toInt()
