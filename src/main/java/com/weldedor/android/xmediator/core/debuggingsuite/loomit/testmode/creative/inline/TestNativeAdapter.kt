/*
 * Implements a test-mode native ad. load goes to a TestBannerBehavior, whose callbacks set the
 * ready flag and forward the result to loadListener. render requires that flag and clears it. It
 * then fills each optional slot of the NativeView with fixed test content and adds a tappable info
 * icon that opens a diagnostics dialog. It returns the root along with the set of components it
 * filled. showListener gets onShowed after the root's next layout and onClicked from the
 * call-to-action, while destroy releases the behavior and clears the flag and both listeners.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.inline

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.native_.NativeAdapterView
import com.drabenex.xmediator.core.domain.native_.NativeComponent
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.TestLoadParams
import java.util.concurrent.atomic.AtomicInteger

internal class TestNativeAdapter(
    loadParams: TestLoadParams,
    private val applicationContext: Context,
) : NativeAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    /**
     * Only notifyLoaded sets this flag, and render and destroy clear it. So a render succeeds only
     * after a load success that no earlier render or destroy has used up.
     */
    private var ready: Boolean = false

    override fun isReady(): Boolean = ready

    /**
     * This is nullable so destroy can release it; after that, load has nothing to call and no
     * callback reaches this adapter.
     */
    private var behavior: TestBannerBehavior? = TestBannerBehavior(
        loadParams = loadParams,
        onLoaded = { notifyLoaded() },
        onFailedToLoad = { notifyFailedToLoad(it) },
    )

    override fun destroy() {
        behavior?.destroy()
        behavior = null
        ready = false
        loadListener = null
        showListener = null
    }

    /**
     * The outcome arrives later through notifyLoaded, or before this returns through
     * notifyFailedToLoad when an error is configured.
     */
    override fun load() {
        behavior?.load()
    }

    @SuppressLint("SetTextI18n")
    override suspend fun render(
        nativeView: NativeView,
        adSpace: String?,
    ): Either<AdapterShowError, NativeAdapterView> {
        // A second render without a new successful load fails here.
        if (!ready) return error(AdapterShowError.ShowFailed(message = "Not ready"))

        ready = false

        // This holds only the slots that were present and filled, so the caller learns which
        // components this ad supplies. A NativeView with no optional views yields just
        // OPTIONS_VIEW.
        val renderedComponents = mutableSetOf<NativeComponent>()

        nativeView.title?.apply {
            text = applicationContext.getString(R.string.com_weldedor_test_native_ad_title)
            renderedComponents.add(NativeComponent.TITLE_LABEL)
        }

        nativeView.body?.apply {
            text = applicationContext.getString(R.string.com_weldedor_test_native_ad_body_text)
            renderedComponents.add(NativeComponent.BODY_LABEL)
        }

        nativeView.callToAction?.apply {
            text = applicationContext.getString(R.string.com_weldedor_test_native_learn_more)
            // The call-to-action is the only slot that reports clicks to showListener.
            setOnClickListener { notifyClicked() }
            renderedComponents.add(NativeComponent.CALL_TO_ACTION_BUTTON)
        }

        nativeView.icon?.apply {
            setImageResource(R.drawable.com_weldedor_drawable_vector_native_icon)
            scaleType = ImageView.ScaleType.FIT_CENTER
            // Each rendered icon turns a further 90 degrees, because the counter lives in the
            // companion and is shared by every instance.
            rotation = nextRotation()
            renderedComponents.add(NativeComponent.ICON_IMAGE_VIEW)
        }

        nativeView.adBadge?.apply {
            // Badge text is set only when the badge is a TextView, but the badge is reported as
            // rendered either way.
            if (this is TextView) text = applicationContext.getString(R.string.com_weldedor_test_mode_ad)
            renderedComponents.add(NativeComponent.AD_BADGE)
        }

        nativeView.media?.apply {
            val context = context
            // This builds a full-size container holding a centered column with the logo above the
            // label.
            val container = FrameLayout(context).apply {
                setBackgroundResource(TestBannerAdapter.nextColor())
                clipChildren = true
            }

            val testModeLogoImage = ImageView(context).apply {
                setImageResource(R.drawable.com_weldedor_drawable_loomit_logo_by_x3m)
                scaleType = ImageView.ScaleType.FIT_CENTER
            }

            val testModeText = TextView(context).apply {
                text = context.getString(R.string.com_weldedor_test_mode_test_ad)
                textSize = 18f
                setTypeface(null, android.graphics.Typeface.BOLD)
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
            }

            val containerLayout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                addView(testModeLogoImage, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
                addView(
                    testModeText,
                    LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                        // This converts an 8dp gap to pixels; at density 3.0 it becomes 24px.
                        topMargin = (8 * context.resources.displayMetrics.density).toInt()
                    }
                )
            }

            container.addView(containerLayout, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
            addView(container, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            renderedComponents.add(NativeComponent.MEDIA_VIEW)
        }

        nativeView.advertiser?.apply {
            text = "Loomit"
            renderedComponents.add(NativeComponent.ADVERTISER_LABEL)
        }

        nativeView.store?.apply {
            text = "X3M"
            renderedComponents.add(NativeComponent.STORE_LABEL)
        }

        nativeView.price?.apply {
            text = "9.99"
            renderedComponents.add(NativeComponent.PRICE_LABEL)
        }

        nativeView.starRating?.apply {
            val context = context
            // The fixed rating 4.0 gives fullStars 4 and no half star, so the row shows four
            // filled stars and one empty one. The clamp keeps any other value within five stars.
            val rating = 4.0
            val clampedRating = rating.coerceIn(0.0, 5.0)
            val fullStars = clampedRating.toInt()
            val hasHalfStar = (clampedRating - fullStars) >= 0.5

            // Create star rating by inserting 5 TextViews
            val starsContainer = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }

            for (i in 0 until 5) {
                val star = when {
                    i < fullStars -> "★"
                    i == fullStars && hasHalfStar -> "⯨"
                    else -> "☆"
                }

                starsContainer.addView(
                    TextView(context).apply {
                        text = star
                        setTextColor(android.graphics.Color.parseColor("#FFC107"))
                        setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 16f)
                    },
                    LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                        // This leaves a 2dp gap before every star except the first.
                        if (i > 0) leftMargin = (2 * context.resources.displayMetrics.density).toInt()
                    }
                )
            }

            addView(starsContainer, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            renderedComponents.add(NativeComponent.STAR_RATING_VIEW)
        }

        val infoIcon = createInfoIcon(nativeView)
        val root = nativeView.root
        val context = root.context
        // These are the 24dp icon size and 12dp margin in pixels; at density 2.0 they come to 48
        // and 24.
        val iconSizePx = (24 * context.resources.displayMetrics.density).toInt()
        val marginPx = (12 * context.resources.displayMetrics.density).toInt()

        (root as? android.view.ViewGroup)?.let { viewGroup ->
            when (viewGroup) {
                is android.widget.FrameLayout -> {
                    // A FrameLayout can pin the icon to the top-right corner through gravity and
                    // margins alone.
                    val params = android.widget.FrameLayout.LayoutParams(iconSizePx, iconSizePx, Gravity.TOP or Gravity.END).apply {
                        topMargin = marginPx
                        rightMargin = marginPx
                    }
                    viewGroup.addView(infoIcon, params)
                }
                else -> {
                    // Other containers can't place the icon by gravity, so it is moved by setting
                    // x and y after layout. Clipping is turned off so it stays drawn where it
                    // lands.
                    viewGroup.clipChildren = false
                    val params = android.view.ViewGroup.LayoutParams(iconSizePx, iconSizePx)
                    viewGroup.addView(infoIcon, params)

                    // Use OnGlobalLayoutListener to position after layout is complete
                    infoIcon.viewTreeObserver.addOnGlobalLayoutListener(
                        android.view.ViewTreeObserver.OnGlobalLayoutListener {
                            val iconWidth = infoIcon.measuredWidth

                            // Position at top-right of root
                            infoIcon.x = (root.width - iconWidth - marginPx).toFloat()
                            infoIcon.y = marginPx.toFloat()
                        }
                    )
                }
            }
        }
        renderedComponents.add(NativeComponent.OPTIONS_VIEW)

        nativeView.root.viewTreeObserver.addOnGlobalLayoutListener(
            object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself first, so onShowed fires only once, on the first
                    // layout after render.
                    nativeView.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    showListener?.onShowed()
                }
            },
        )

        return success(
            value = NativeAdapterView(
                nativeAdView = nativeView.root,
                availableComponents = renderedComponents,
            )
        )
    }

    /**
     * This builds a round question-mark icon that opens the diagnostics dialog. Padding and
     * minimum size are zeroed so the image fills exactly the size that the caller's layout params
     * give it.
     */
    private fun createInfoIcon(nativeView: NativeView): ImageView {
        val context = nativeView.root.context

        val circleBackground = android.graphics.drawable.GradientDrawable().apply {
            shape = android.graphics.drawable.GradientDrawable.OVAL
            setColor(Color.parseColor("#007AFF"))
        }

        return ImageView(context).apply {
            setImageResource(R.drawable.com_weldedor_drawable_question_mark)
            scaleType = ImageView.ScaleType.FIT_CENTER
            background = circleBackground
            setPadding(0, 0, 0, 0)
            adjustViewBounds = false
            cropToPadding = false
            minimumWidth = 0
            minimumHeight = 0

            isClickable = true
            setOnClickListener {
                showDiagnostics(nativeView)
            }
        }
    }

    private fun showDiagnostics(nativeView: NativeView) {
        // Posting defers building the report and dialog to the root's UI queue, so they run after
        // the click handling has returned.
        nativeView.root.post {
            val report = NativeIntegrationReport(nativeView)
            val context = nativeView.root.context
            NativeDiagnosticsDialog.show(context = context, report = report)
        }
    }

    private fun notifyLoaded() {
        ready = true
        // ready is set before the listener is called, so the listener may call render right away.
        loadListener?.onLoaded(info = AdapterLoadInfo(subNetwork = "sub_network_test"))
    }

    private fun notifyFailedToLoad(it: AdapterLoadError) {
        // A failure leaves ready unchanged, so an earlier unused success can still be rendered.
        loadListener?.onFailedToLoad(it)
    }

    private fun notifyClicked() {
        showListener?.onClicked()
    }

    companion object {
        private val rotations = listOf(0f, 90f, 180f, 270f)
        private val rotationIndex = AtomicInteger(0)

        /**
         * This returns the current rotation and advances the shared index with compare-and-set,
         * retrying if another thread moved the index first. At index 3 it returns 270 and wraps
         * the index back to 0.
         */
        internal fun nextRotation(): Float {
            while (true) {
                val index = rotationIndex.get()
                val nextIndex = (index + 1) % rotations.size
                if (rotationIndex.compareAndSet(index, nextIndex)) {
                    return rotations[index]
                }
            }
        }
    }
}
