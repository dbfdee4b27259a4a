/*
 * Shows a floating button over an activity's window, one at a time, and removes it either when
 * clicked or after a timed slide-out. showIn inflates the given layout into the decor view, wires
 * the click to run the callback and remove the view, then starts the close timer. The companion's
 * isShowing flag is shared by every instance; it is set on display and cleared by both removal
 * paths.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FloatingButton {
    private val scope = CoroutineScope(Dispatchers.Main)

    internal fun showIn(activity: Activity, layout: Int, onClick: () -> Unit) {
        val activityName = activity.javaClass.name
        // The button is never shown over the debugging suite's own screens
        if (activityName.contains("com.weldedor.android.xmediator.core.debuggingsuite")) return
        // While any instance's button is displayed, further calls return here until a click or the
        // slide-out clears the flag.
        if (isShowing.get()) return
        isShowing.set(true)
        // The root of the content view is the window's decor view, so the button is drawn above
        // the activity's content.
        val decorView = activity.findViewById<ViewGroup>(android.R.id.content).rootView as ViewGroup
        val inflater = LayoutInflater.from(activity)
        val bubbleView: View = inflater.inflate(layout, decorView, false)

        bubbleView.setOnClickListener {
            onClick()
            decorView.removeView(bubbleView)
            isShowing.set(false)
        }

        bubbleView.visibility = View.INVISIBLE

        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        // With CENTER_VERTICAL gravity the top margin pushes the button below the centre: a 2000
        // px decor view gives 500 px, and a decor view not yet laid out gives 0.
        layoutParams.topMargin = (decorView.height / 4)

        decorView.addView(bubbleView, layoutParams)
        bubbleView.visibility = View.VISIBLE

        runCloseTimeOut(decorView, bubbleView)
    }

    private fun dpToPx(activity: Activity, dp: Int): Float =
        (dp * activity.resources.displayMetrics.density).roundToInt().toFloat()

    private fun removeView(decorView: ViewGroup, bubbleView: View) {
        decorView.removeView(bubbleView)
        isShowing.set(false)
    }

    // Slides the button out of the screen after a few seconds and removes it
    private fun runCloseTimeOut(decorView: ViewGroup, bubbleView: View) {
        scope.launch {
            delay(5000L)

            val slideOut =
                ObjectAnimator.ofFloat(bubbleView, "translationX", 0f, bubbleView.width.toFloat())
            slideOut.duration = 300L
            slideOut.interpolator = AccelerateInterpolator()
            slideOut.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    removeView(decorView, bubbleView)
                }
            })
            slideOut.start()
        }
    }

    companion object {
        val isShowing = AtomicBoolean(false)
    }
}
