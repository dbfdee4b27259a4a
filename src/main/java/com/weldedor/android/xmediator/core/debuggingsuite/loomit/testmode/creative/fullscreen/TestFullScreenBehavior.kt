/*
 * Simulates showing a full-screen ad in test mode, with timings and errors taken from
 * TestLoadParams. show() either reports a configured show failure to the listener and stops, or
 * launches a main-dispatcher coroutine that waits openTime and starts TestFullscreenActivity. In
 * develop mode it then runs one child coroutine per fake event. Listeners are looked up through
 * provider lambdas at each event, so destroy() cancels pending events and clears the providers,
 * and later lookups yield no listener.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.fullscreen

import android.content.Context
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.TestLoadParams
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class TestFullScreenBehavior(
    private val loadParams: TestLoadParams,
    applicationContext: Context,
    getShowListener: () -> AdapterShowListener?,
    getRewardListener: () -> RewardListener?,
    private val adType: AdType
) {
    private val context = applicationContext
    /**
     * Nullable so destroy() can drop the references; each event re-invokes the provider instead of
     * caching a listener.
     */
    private var showListenerProvider: (() -> AdapterShowListener?)? = getShowListener
    private var rewardListenerProvider: (() -> RewardListener?)? = getRewardListener

    private val openTime = loadParams.openTime
    private val showTime = loadParams.showTime
    private val impressionTime = loadParams.impressionTime
    private val clickTime = loadParams.clickTime
    private val closeTime = loadParams.closeTime
    private val rewardTime = loadParams.rewardTime
    private val exceptionTime = loadParams.exceptionTime
    private val presentErrorCode = loadParams.presentErrorCode
    private val presentErrorName = loadParams.presentErrorName
    private val developMode = loadParams.developMode
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Read from the launch intent in openActivity() so closeFake() can finish that same activity;
     * null until the activity has been opened.
     */
    private var sessionId: String? = null

    fun destroy() {
        scope.cancel()
        showListenerProvider = null
        rewardListenerProvider = null
    }

    fun show() {
        // Failure mode applies when either an error code or a non-blank error name is set.
        if (presentErrorCode != null || !presentErrorName.isNullOrBlank()) {
            //Show Error
            val allowForFormat = loadParams.presentErrorAdFormat?.let {
                if (it.isBlank()) {
                    //Error apply to all format
                    true
                } else {
                    //Check if format is sent
                    it.split(",").map { it.trim().lowercase(Locale.ROOT) }.contains(adType.value.lowercase(Locale.ROOT))
                }
            } ?: true
            // An excluded format falls through to a normal show.
            if (allowForFormat) {
                showListenerProvider?.invoke()?.onFailedToShow(
                    AdapterShowError.ShowFailed(
                        adapterCode = presentErrorCode,
                        errorName = presentErrorName
                    )
                )
                return
            }
        }
        scope.launch {
            // A null openTime opens immediately.
            delay(openTime ?: 0)
            openActivity()
            // The child launches run concurrently, so each delay counts from after openActivity()
            // and not from the previous event; e.g. showTime 1000 and closeTime 5000 fire 1s and
            // 5s after opening.
            if (developMode) {
                launch { impressionFake() }
                launch { showFake() }
                launch { clickFake() }
                if (adType == AdType.REWARDED) launch { rewardFake() }
                launch { closeFake() }
                launch { exceptionFake() }
            }
        }
    }

    private fun openActivity() {
        val iListener = showListenerProvider?.invoke()
        // Non-rewarded formats pass no reward listener to the activity.
        val rListener =
            if (adType == AdType.REWARDED) rewardListenerProvider?.invoke() else null

        TestFullscreenActivity.newTestFullscreenActivity(
            context,
            loadParams,
            showListener = iListener,
            rewardListener = rListener
        )
            .apply {
                sessionId = getStringExtra("com.weldedor.extra.SESSION_ID")
            }
            .let {
                context.startActivity(it)
            }
    }

    private suspend fun clickFake() {
        // A null time disables this event, and the same holds for every fake below.
        if (clickTime == null) return
        delay(clickTime)
        showListenerProvider?.invoke()?.onClicked()
    }

    private suspend fun rewardFake() {
        if (rewardTime == null) return
        delay(rewardTime)
        rewardListenerProvider?.invoke()?.onEarnReward()
    }

    private suspend fun exceptionFake() {
        if (exceptionTime == null) return
        delay(exceptionTime)
        // The throw fails this child, which cancels the scope's other pending fake events and
        // leaves the exception uncaught on the main thread.
        withContext(Dispatchers.Main) {
            throw Exception("Test Mode Fake exception")
        }
    }

    private suspend fun impressionFake() {
        if (impressionTime == null) return
        delay(impressionTime)
        showListenerProvider?.invoke()?.onNetworkImpression()
    }

    private suspend fun closeFake() {
        if (closeTime == null) return
        delay(closeTime)
        showListenerProvider?.invoke()?.onDismissed()
        // Dismissal is reported first; without a session id the activity is not finished here.
        sessionId?.let {
            TestFullscreenActivity.finishActivity(it)
        }
    }

    private suspend fun showFake() {
        if (showTime == null) return
        delay(showTime)
        showListenerProvider?.invoke()?.onShowed()
    }
}
