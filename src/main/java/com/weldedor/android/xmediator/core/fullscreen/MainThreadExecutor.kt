package com.weldedor.android.xmediator.core.fullscreen

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Runs every command on the main thread, queued behind what is already posted there, even when
 * called from the main thread itself.
 */
internal class MainThreadExecutor(
    private val handler: Handler = Handler(Looper.getMainLooper()),
) : Executor {
    override fun execute(command: Runnable) {
        // Posts even when already on the main thread, so a command never runs before execute
        // returns.
        handler.post(command)
    }
}
