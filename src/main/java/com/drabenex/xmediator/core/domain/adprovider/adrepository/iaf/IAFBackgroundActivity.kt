/*
 * Black full-screen activity coordinated through process-wide companion state. A caller runs
 * ActivityGate.prepareForLaunch, starts the activity, and awaitReady returns once a fresh creation
 * completes readySignal. Later, signalReady sets readyState, and the collect job finishes the
 * activity on the main thread and sets finishedState, which releases awaitActivityFinished. Back
 * presses and taps are only logged.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.iaf

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Black full-screen activity that signals when it is first created and stays open
 * until the sequence is marked finished, then finishes itself.
 */
internal class IAFBackgroundActivity : ComponentActivity() {

    companion object {
        /**
         * Set true by ActivityGate.signalReady and awaited by each instance's collect job before
         * it calls finish().
         */
        private val readyState = MutableStateFlow(false)
        private val finishedState = MutableStateFlow(false)
        /**
         * Replaced by prepareForLaunch and completed on a fresh creation; while it is null,
         * awaitReady returns immediately.
         */
        private var readySignal: CompletableDeferred<Unit>? = null

        fun firstCreatedTag(): String = "first time created, signal ready"
        fun onClickTag(): String = "#onClick()"
        fun onCreateTag(): String = "onCreate"

        private fun collectStartedTag(): String = "#onPostCreate() collectJob started"
        private fun sequenceFinishedTag(): String = "received sequence finished, finishing activity..."

        /** Tap handler that only logs the click. */
        fun onFrameClicked(@Suppress("UNUSED_PARAMETER") view: View) {
            loge("IAFBackgroundActivity", ::onClickTag)
        }

    }

    private var collectJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logd("IAFBackgroundActivity", ::onCreateTag)

        // Block back press
        onBackPressedDispatcher.addCallback(BackPressCallback())

        setContentView(FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            // Clickable and focusable so that taps are consumed by the frame and routed to
            // onFrameClicked.
            isClickable = true
            isFocusable = true
            setOnClickListener { onFrameClicked(it) }
        })
    }

    override fun onDestroy() {
        // Cancelling stops a job still waiting on readyState, so a destroyed instance does not
        // call finish() or set finishedState.
        collectJob?.cancel()
        collectJob = null
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Only a fresh creation completes readySignal; a recreation with saved state skips that
        // step but still starts a new collect job.
        if (savedInstanceState == null) {
            logd("IAFBackgroundActivity", ::firstCreatedTag)
            readySignal?.complete(Unit)
        }

        // Because readyState is a StateFlow, a signal set before this job starts is seen at once
        // and finishes the activity right away.
        collectJob = CoroutineScope(Dispatchers.Default).launch {
            logi("IAFBackgroundActivity", ::collectStartedTag)

            // Suspend here until the sequence is marked finished
            readyState.first { it }

            logd("IAFBackgroundActivity", ::sequenceFinishedTag)
            // finish() runs on the main thread, and finishedState is set after it, so waiters
            // resume only once finishing has begun.
            withContext(Dispatchers.Main) {
                finish()
                finishedState.value = true
            }
        }
    }

    /**
     * Enabled from construction, so every back press is intercepted and only logged, which keeps
     * the activity open.
     */
    class BackPressCallback : OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {
            loge("IAFBackgroundActivity", ::onBackPressedTag)
        }

        companion object {
            fun onBackPressedTag(): String = "#onBackPressed()"
        }
    }

    object ActivityGate {

        fun awaitActivityFinishedTag(): String = "#awaitActivityFinished()"
        fun awaitReadyTag(): String = "#awaitReady()"
        fun onSequenceFinishedTag(): String = "#onSequenceFinished()"
        fun prepareForLaunchTag(): String = "#prepareForLaunch()"

        suspend fun awaitReady() {
            logi("IAFBackgroundActivity", ::awaitReadyTag)
            // Suspends until the current launch's first onPostCreate; without a prior
            // prepareForLaunch this returns at once.
            readySignal?.await()
        }

        suspend fun awaitActivityFinished() {
            logi("IAFBackgroundActivity", ::awaitActivityFinishedTag)
            finishedState.first { it }
        }

        fun signalReady() {
            logi("IAFBackgroundActivity", ::onSequenceFinishedTag)
            readyState.value = true
        }

        /**
         * Call before each launch: this clears both flags left true by a previous run, so a new
         * activity is not finished early and waiters are not released early.
         */
        fun prepareForLaunch() {
            logi("IAFBackgroundActivity", ::prepareForLaunchTag)
            readyState.value = false
            finishedState.value = false
            readySignal = CompletableDeferred()
        }
    }
}
