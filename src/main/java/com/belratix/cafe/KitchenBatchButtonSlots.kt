/*
 * Shifts the prepare button with translationX, centring it over the serve button when prepareInner
 * is set and returning it to zero offset otherwise; the last target is remembered so that repeated
 * calls do nothing, and reset clears it.
 */
package com.belratix.cafe

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

/**
 * Slides the prepare button onto the serve button's slot when prepareInner is set,
 * and back to its own slot otherwise.
 */
object KitchenBatchButtonSlots {

    private const val SLIDE_DURATION_MS = 200L

    private var pendingTranslationX: Float? = null

    @JvmStatic
    fun reset() {
        pendingTranslationX = null
    }

    @JvmStatic
    fun updateSlot(prepare: View?, serve: View?, prepareInner: Boolean, animated: Boolean) {
        if (prepare == null || serve == null) {
            return
        }
        if (!prepare.isLaidOut || !serve.isLaidOut) {
            // Before layout, left and width are not valid yet, so the call is retried after layout
            // without animation.
            prepare.post { updateSlot(prepare, serve, prepareInner, animated = false) }
            return
        }
        val targetX = if (prepareInner) {
            // With serve.left 300, serve.width 100, prepare.width 80 and prepare.left 100, targetX
            // is 300 + 10 - 100 = 210.
            serve.left + (serve.width - prepare.width) / 2f - prepare.left
        } else {
            0f
        }
        if (pendingTranslationX == targetX) {
            return
        }
        pendingTranslationX = targetX
        if (!animated) {
            prepare.animate().cancel()
            prepare.translationX = targetX
            return
        }
        prepare.animate()
            .translationX(targetX)
            .setDuration(SLIDE_DURATION_MS)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }
}
