/*
 * Renders a fixed-size test banner whose layout is chosen by banner size, and can orbit its logo
 * in a looping animation. The constructor converts the size from dp to pixels, sets it as both the
 * minimum size and the layout params, then inflates one of four layouts into this view.
 * startAnimation creates an endless ValueAnimator whose frames feed updateOrbitTranslation.
 * stopAnimation, which also runs when the view is detached from the window, cancels and releases
 * that animator.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.inline

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorRes
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.banner.BannerSize
import kotlin.math.cos
import kotlin.math.sin

@SuppressLint("ViewConstructor", "Only used programmatically")
internal class TestNetworkBannerView @JvmOverloads constructor(
    context: Context,
    bannerSize: BannerSize,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var animator: ValueAnimator? = null

    init {
        // Scales dp by screen density and truncates, so 320 by 50 at density 2.0 gives 640 by 100
        // pixels.
        val widthPx = (bannerSize.width * resources.displayMetrics.density).toInt()
        val heightPx = (bannerSize.height * resources.displayMetrics.density).toInt()

        minimumWidth = widthPx
        minimumHeight = heightPx

        layoutParams = LayoutParams(widthPx, heightPx)

        val inflater = LayoutInflater.from(context)
        when (bannerSize) {
            BannerSize.Phone -> inflater.inflate(R.layout.com_weldedor_layout_test_banner_phone_view, this, true)
            BannerSize.Tablet -> inflater.inflate(R.layout.com_weldedor_layout_test_banner_tablet_view, this, true)
            BannerSize.Mrec -> inflater.inflate(R.layout.com_weldedor_layout_test_banner_mrec_view, this, true)
            is BannerSize.Adaptive -> inflater.inflate(R.layout.com_weldedor_layout_test_banner_adaptive_view, this, true)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    fun setColor(@ColorRes colorRes: Int) {
        setBackgroundResource(colorRes)
    }

    fun startAnimation() {
        // If the inflated layout has no logo, no animator is created.
        val logo = findViewById<ImageView>(R.id.com_weldedor_banner_logo) ?: return
        val radius = 30f
        // Sweeps 0 to 2π radians every 4 seconds at constant speed and repeats forever, so the
        // path restarts where it ended.
        animator = ValueAnimator.ofFloat(0f, 2f * Math.PI.toFloat()).apply {
            duration = 4_000
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                updateOrbitTranslation(radius, logo, animation)
            }
            start()
        }
    }

    fun stopAnimation() {
        // Clearing the listeners drops the reference to the logo, and nulling the field makes
        // repeated calls harmless.
        animator?.cancel()
        animator?.removeAllUpdateListeners()
        animator = null
    }

    companion object {
        // Moves the logo along a figure-eight path driven by the animated angle.
        fun updateOrbitTranslation(
            radius: Float,
            logo: ImageView,
            animation: ValueAnimator,
        ) {
            val angle = animation.animatedValue as Float
            val x = radius * sin(angle)
            // This equals half the radius times the sine of twice the angle: at π/4 the logo sits
            // about 21.2 px right and 15 px down, and at π/2 it is 30 px right with no vertical
            // offset.
            val y = radius * sin(angle) * cos(angle)
            logo.translationX = x
            logo.translationY = y
        }
    }
}
