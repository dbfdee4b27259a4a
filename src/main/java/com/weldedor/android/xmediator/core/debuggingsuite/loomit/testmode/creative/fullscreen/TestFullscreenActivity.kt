/*
 * Shows a full-screen test creative and reports its lifecycle to ad listeners.
 * newTestFullscreenActivity stores the show and reward listeners in TestFullscreenListenerRegistry
 * under a session id and returns an Intent carrying that id plus two flags. onCreate looks the
 * listeners up by that id, registers this instance, and builds an immersive layout with two click
 * targets, close and skip buttons, and a pulsing logo. onStart reports show and impression, and
 * the buttons report reward and dismissal. onDestroy cancels pending coroutines and removes both
 * registry entries.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.fullscreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.TestLoadParams

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class TestFullscreenActivity : Activity() {
    private var sessionId: String? = null
    private var showListener: AdapterShowListener? = null
    private var rewardListener: RewardListener? = null
    private var developMode = false
    /**
     * Uses the main dispatcher, so every listener callback launched here runs on the UI thread.
     * The scope is cancelled in onDestroy, and coroutines launched after that never run.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * Kept in its own field so onDestroy can cancel a close sequence still waiting out its delay.
     * In that case onDismissed and finish are never reached.
     */
    private var closeJob: Job? = null

    /**
     * Flashes the tapped view from full to 30% opacity over 100 ms and back, with one reverse
     * repeat for 200 ms in total, then reports a click. onContentClick does the same for the
     * second click target.
     */
    private fun onMainClick(v: View) {
        val alphaAnimation = AlphaAnimation(1.0f, 0.3f).apply {
            duration = 100
            repeatCount = 1
            repeatMode = Animation.REVERSE
        }
        v.startAnimation(alphaAnimation)
        showListener?.onClicked()
    }

    private fun onContentClick(v: View) {
        val alphaAnimation = AlphaAnimation(1.0f, 0.3f).apply {
            duration = 100
            repeatCount = 1
            repeatMode = Animation.REVERSE
        }
        v.startAnimation(alphaAnimation)
        showListener?.onClicked()
    }

    @Suppress("unused")
    private fun onCloseClick(v: View) {
        // The order is reward, a 50 ms pause, then dismissal, so the reward is reported before
        // onDismissed. With no reward listener only the dismissal happens.
        closeJob = scope.launch {
            rewardListener?.onEarnReward()
            delay(50)
            showListener?.onDismissed()
            finish()
        }
    }

    @Suppress("unused")
    private fun onSkipClick(v: View) {
        // Skip closes without calling onEarnReward, so no reward is granted.
        showListener?.onDismissed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sid = intent.getStringExtra(EXTRA_SESSION_ID)
        // The id is stored before the lookup check, so even an early finish still unregisters this
        // id in onDestroy.
        sessionId = sid
        developMode = intent.getBooleanExtra(EXTRA_DEVELOP_MODE, false)
        val hasRewardListener = intent.getBooleanExtra(EXTRA_HAS_REWARD_LISTENER, false)

        // The lookup is null when the extra is missing or the registry holds no entry for the id.
        // With no listeners to report to, the activity closes at once.
        val sessionData = sid?.let { TestFullscreenListenerRegistry.get(it) }
        if (sessionData == null) {
            finish()
            return
        }
        showListener = sessionData.showListener
        rewardListener = sessionData.rewardListener

        // Registered under the session id so the registry can reach this instance. onDestroy
        // removes the entry.
        sessionId?.let { TestFullscreenListenerRegistry.ActivityRegistry.register(it, this) }

        actionBar?.hide()
        // WindowInsetsController exists from API 30 (R). Older versions hide the bars with the
        // deprecated systemUiVisibility flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.apply {
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        setContentView(R.layout.com_weldedor_layout_activity_test_fullscreen)

        val mainClick: View = findViewById(R.id.com_weldedor_test_mode_main)
        mainClick.setOnClickListener(::onMainClick)
        val contentClick: View = findViewById(R.id.com_weldedor_test_mode_content)
        contentClick.setOnClickListener(::onContentClick)

        val closeBtn = findViewById<ImageButton>(R.id.com_weldedor_btn_close)
        val skipBtn = findViewById<Button>(R.id.com_weldedor_btn_skip)
        // In develop mode neither button is shown or wired, so this screen offers no close or skip
        // control.
        if (developMode) {
            closeBtn.visibility = View.GONE
            skipBtn.visibility = View.GONE
        } else {
            closeBtn.setOnClickListener(::onCloseClick)
            // Skip appears only when a reward listener exists, and it ends the ad without a
            // reward. The close button appears in every session outside develop mode.
            skipBtn.visibility = if (hasRewardListener) View.VISIBLE else View.GONE
            skipBtn.setOnClickListener(::onSkipClick)
        }

        val logoImg = findViewById<ImageView>(R.id.com_weldedor_logo_image)
        // AnimationSet(true) makes both animations share the set's interpolator. Scale runs from
        // 1.0 to 1.05 around the view's centre and alpha from 1.0 to 0.7, each over 1500 ms and
        // reversing forever, which gives a 3 s pulse cycle.
        val animationSet = AnimationSet(true)
        val scaleAnim = ScaleAnimation(
            1.0f,
            1.05f,
            1.0f,
            1.05f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        scaleAnim.duration = 1500
        scaleAnim.repeatCount = Animation.INFINITE
        scaleAnim.repeatMode = Animation.REVERSE

        val alphaAnim = AlphaAnimation(1.0f, 0.7f)
        alphaAnim.duration = 1500
        alphaAnim.repeatCount = Animation.INFINITE
        alphaAnim.repeatMode = Animation.REVERSE

        animationSet.addAnimation(scaleAnim)
        animationSet.addAnimation(alphaAnim)

        logoImg.startAnimation(animationSet)
    }

    override fun onDestroy() {
        // Cancelling first stops pending coroutines, such as the close sequence or the onStart
        // callbacks, from calling listeners after the activity is destroyed.
        closeJob?.cancel()
        scope.cancel()
        sessionId?.let { sid ->
            TestFullscreenListenerRegistry.unregister(sid)
            TestFullscreenListenerRegistry.ActivityRegistry.unregister(sid)
        }
        showListener = null
        rewardListener = null
        sessionId = null
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Develop mode suppresses onShowed and onNetworkImpression. Otherwise they follow each
        // start 50 ms apart, with onShowed first.
        if (!developMode) {
            scope.launch {
                delay(50)
                showListener?.onShowed()
                delay(50)
                showListener?.onNetworkImpression()
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Applies the same immersive settings as onCreate again whenever the window regains focus,
        // so the bars are hidden again.
        if (hasFocus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.apply {
                    systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                }
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN
            }
        }
    }

    companion object {
        private const val EXTRA_SESSION_ID = "com.weldedor.extra.SESSION_ID"
        private const val EXTRA_DEVELOP_MODE = "com.weldedor.extra.DEVELOP_MODE"
        private const val EXTRA_HAS_REWARD_LISTENER = "com.weldedor.extra.HAS_REWARD_LISTENER"

        @Suppress("MagicNumber")
        internal fun newTestFullscreenActivity(
            context: Context,
            testLoadParams: TestLoadParams,
            showListener: AdapterShowListener?,
            rewardListener: RewardListener? = null
        ): Intent {
            // The listener objects are kept in the registry, and only the returned session id goes
            // into the Intent. The activity uses that id to find them again.
            val sessionId = TestFullscreenListenerRegistry.register(
                showListener = showListener,
                rewardListener = rewardListener
            )
            return Intent(context, TestFullscreenActivity::class.java).apply {
                // Android requires NEW_TASK when startActivity is called from a context that is
                // not an Activity, such as an application context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(EXTRA_SESSION_ID, sessionId)
                putExtra(EXTRA_DEVELOP_MODE, testLoadParams.developMode)
                // This flag controls whether the activity shows the skip button.
                putExtra(EXTRA_HAS_REWARD_LISTENER, rewardListener != null)
            }
        }

        /**
         * Closes the activity for a session from outside it by delegating to the registry with the
         * same session id.
         */
        internal fun finishActivity(sessionId: String) {
            TestFullscreenListenerRegistry.finishActivity(sessionId)
        }
    }
}
