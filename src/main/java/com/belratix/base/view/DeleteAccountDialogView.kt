package com.belratix.base.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.belratix.app.R
import com.belratix.app.model.GameContext
import com.belratix.base.StormApiRequestDelegate
import com.belratix.base.StormHashMap
import com.belratix.base.util.S8LayoutInflater
import com.belratix.base.util.StringUtil
import com.belratix.base.util.ViewUtil
import com.belratix.dolphin.AppBase
import com.belratix.dolphin.StormApi
import com.belratix.dolphin.model.GDPRDeletionType

/**
 * Single dialog that handles both the "Reset Progress" (game-progress
 * deletion) and "Delete Account" flows end-to-end.
 *
 * Screens:
 *   - CHOOSER: two option cards (progress vs account) + Back/Close
 *   - CONFIRM: per-mode title, info, primary button + Back/Cancel
 *   - IN_PROGRESS: countdown screen entered after the server accepts
 *     the request; shows the time remaining, a Cancel Deletion button
 *     and, for account deletions, a Contact Support button
 *
 * The steps share one dialog view instance; only the final confirmation
 * opens a separate dialog. When the countdown hits zero the app re-logs
 * the user in after a delay.
 */
class DeleteAccountDialogView(context: Context) : DialogView(context) {

    // Chooser widgets
    private val headerImageView: ImageView
    private val backButton: ImageButton
    private val closeButton: ImageButton
    private val progressOptionCard: View
    private val accountOptionCard: View
    private val resetProgressOptionButton: Button
    private val deleteAccountOptionButton: Button

    // Confirm widgets
    private val titleTextView: TextView
    private val bodyScrollView: ScrollView
    private val bodyTextView: TextView
    private val primaryButton: Button
    private val cancelButton: Button

    // In-progress widgets
    private val inProgressInfoTextView: TextView
    private val clockImageView: ImageView
    private val timeRemainingTextView: TextView
    private val contactSupportButton: Button
    private val cancelDeletionButton: Button

    private var blocking = false
    private var allowDismiss = false
    private var screen = Screen.CHOOSER
    /**
     * This default only affects the copy until a mode is chosen or restored.
     */
    private var mode: GDPRDeletionType = GDPRDeletionType.ACCOUNT
    private var copy = copyFor(mode)

    private val tickHandler = Handler(Looper.getMainLooper())
    private val tickRunnable = object : Runnable {
        override fun run() {
            val remaining = updateTimeRemaining()
            // Rescheduling only while time is left makes the zero tick the last one. That tick
            // calls countdownDidExpire exactly once per countdown, so the relogin is scheduled
            // only once.
            if (remaining > 0) tickHandler.postDelayed(this, TICK_INTERVAL_MS)
        }
    }

    /** Per-mode copy resources — swapped in [applyCopy]. */
    private class ModeCopy(
        @DrawableRes val confirmHeader: Int,
        @StringRes val title: Int,
        @StringRes val info: Int,
        @StringRes val primaryButton: Int,
        @StringRes val question: Int,
        @StringRes val inProgressInfo: Int,
        @StringRes val timeRemainPrefix: Int,
        @StringRes val cancelDeletionButton: Int,
        val timeoutSeconds: Int
    )

    init {
        val layoutInflater = S8LayoutInflater.getInflater(context)
        layoutInflater.inflate(R.layout.delete_account_dialog_view, this, true)

        headerImageView = findViewById(R.id.header_image)
        backButton = findViewById(R.id.back_button)
        closeButton = findViewById(R.id.close_button)
        progressOptionCard = findViewById(R.id.progress_option_card)
        accountOptionCard = findViewById(R.id.account_option_card)
        resetProgressOptionButton = findViewById(R.id.reset_progress_option_button)
        deleteAccountOptionButton = findViewById(R.id.delete_account_option_button)

        titleTextView = findViewById(R.id.delete_account_info_text_view)
        bodyScrollView = findViewById(R.id.delete_account_question_scroll_view)
        bodyTextView = findViewById(R.id.delete_account_question_text_view)
        primaryButton = findViewById(R.id.delete_account_button)
        cancelButton = findViewById(R.id.cancel_button)

        inProgressInfoTextView = findViewById(R.id.deleted_account_info_text_view)
        clockImageView = findViewById(R.id.clock_image_view)
        timeRemainingTextView = findViewById(R.id.delete_account_time_remaining_text_view)
        contactSupportButton = findViewById(R.id.contact_support_button)
        cancelDeletionButton = findViewById(R.id.cancel_deletion_button)

        // Chooser actions — selecting an option switches to the confirm screen.
        resetProgressOptionButton.setOnClickListener { chooseMode(GDPRDeletionType.GAME_PROGRESS) }
        deleteAccountOptionButton.setOnClickListener { chooseMode(GDPRDeletionType.ACCOUNT) }

        primaryButton.setOnClickListener { primaryTapped() }
        cancelDeletionButton.setOnClickListener { cancelDeletion() }
        contactSupportButton.setOnClickListener { contactSupport() }
        backButton.setOnClickListener { goBack() }
        closeButton.setOnClickListener { dismiss() }
        cancelButton.setOnClickListener { dismiss() }

        // Resume into the countdown screen if a deletion is already in progress.
        val userInfo = GameContext.instance().userInfo
        val inProgress = userInfo.userGDPRDeletionsInProccess
        /**
         * A stored in-progress deletion skips the chooser and goes straight to the countdown, with
         * the mode rebuilt from the stored value.
         */
        if (inProgress != GDPRDeletionType.NONE.value) {
            mode = GDPRDeletionType.fromValue(inProgress)
            copy = copyFor(mode)
            changeScreen(Screen.IN_PROGRESS)
        } else {
            // The chooser is applied explicitly so that headers and visibility match the default
            // screen.
            changeScreen(screen)
        }
    }

    /** Public entry point — creates the dialog view. Call `.show()` on the
     *  returned instance to present it. */
    companion object {
        /** Creates a dismissable dialog. */
        @JvmStatic
        fun getView(context: Context): DeleteAccountDialogView = DeleteAccountDialogView(context)

        /** Creates the dialog in a blocking state, so the user cannot dismiss it. */
        @JvmStatic
        fun getBlockingView(context: Context): DeleteAccountDialogView =
            DeleteAccountDialogView(context).apply { makeBlocking() }

        private const val KEY_COUNTDOWN = "GDPRDeletionCountdown"
        private const val KEY_SUCCESS = "success"
        private const val SUPPORT_EMAIL = "support@mail.example"
        private const val TICK_INTERVAL_MS = 1000L

        /**
         * Delay after the countdown hits zero before the user is logged in again.
         */
        private const val RELOGIN_DELAY_MS = 15_000L
    }

    // ----- screen management --------------------------------------------------

    private fun changeScreen(newScreen: Screen) {
        screen = newScreen
        applyCopy()
        applyVisibility()
        if (newScreen == Screen.IN_PROGRESS) {
            // Callbacks are removed before posting so that re-entering IN_PROGRESS never runs two
            // tick loops at once. post() runs the first tick right away instead of waiting one
            // interval.
            tickHandler.removeCallbacks(tickRunnable)
            tickHandler.post(tickRunnable)
        } else {
            tickHandler.removeCallbacks(tickRunnable)
        }
    }

    /** User tapped one of the two option cards — remember mode, show confirm. */
    private fun chooseMode(newMode: GDPRDeletionType) {
        mode = newMode
        copy = copyFor(mode)
        changeScreen(Screen.CONFIRM)
    }

    /** Back button: confirm → chooser, otherwise dismiss. */
    private fun goBack() {
        when (screen) {
            // Only CONFIRM has a previous screen. From the chooser or the countdown, Back
            // dismisses the dialog, which is a no-op while blocking.
            Screen.CONFIRM -> changeScreen(Screen.CHOOSER)
            else -> dismiss()
        }
    }

    // ----- per-mode content --------------------------------------------------

    private fun copyFor(mode: GDPRDeletionType): ModeCopy {
        return if (mode == GDPRDeletionType.GAME_PROGRESS) {
            ModeCopy(
                confirmHeader = R.drawable.header_reset_progress,
                title = R.string.reset_progress_title,
                info = R.string.reset_progress_info,
                primaryButton = R.string.reset_progress_button,
                question = R.string.reset_progress_confirm_question,
                inProgressInfo = R.string.reset_progress_in_progress_info,
                timeRemainPrefix = R.string.reset_progress_time_remain,
                cancelDeletionButton = R.string.reset_progress_cancel_button,
                timeoutSeconds = GameContext.instance().appConstants.gdprDeletionGameProgressTimeout
            )
        } else {
            ModeCopy(
                confirmHeader = R.drawable.header_delete_account,
                title = R.string.delete_account_title,
                info = R.string.delete_account_info,
                primaryButton = R.string.delete_account_delete_button,
                question = R.string.delete_account_delete_question,
                inProgressInfo = R.string.delete_account_deleted_info,
                timeRemainPrefix = R.string.delete_account_time_remain,
                cancelDeletionButton = R.string.delete_account_cancel_deletion_button,
                timeoutSeconds = GameContext.instance().appConstants.gdprDeletionAccountTimeout
            )
        }
    }

    private fun applyCopy() {
        // Both the confirm info and the in-progress info format the mode's configured timeout, not
        // the live countdown.
        val durationString = StringUtil.durationString(copy.timeoutSeconds)
        when (screen) {
            Screen.CHOOSER -> {
                headerImageView.setImageResource(R.drawable.header_progress_account)
            }
            Screen.CONFIRM -> {
                headerImageView.setImageResource(copy.confirmHeader)
                titleTextView.text = context.getString(copy.title)
                bodyTextView.text = context.getString(copy.info, durationString)
                primaryButton.setText(copy.primaryButton)
            }
            Screen.IN_PROGRESS -> {
                headerImageView.setImageResource(R.drawable.header_deletion_in_progress)
                inProgressInfoTextView.text = context.getString(copy.inProgressInfo, durationString)
                cancelDeletionButton.setText(copy.cancelDeletionButton)
            }
        }
    }

    private fun applyVisibility() {
        val inChooser = screen == Screen.CHOOSER
        val inConfirm = screen == Screen.CONFIRM
        val inProgress = screen == Screen.IN_PROGRESS

        progressOptionCard.visibility = if (inChooser) VISIBLE else GONE
        accountOptionCard.visibility = if (inChooser) VISIBLE else GONE

        titleTextView.visibility = if (inConfirm) VISIBLE else GONE
        bodyScrollView.visibility = if (inConfirm) VISIBLE else GONE
        primaryButton.visibility = if (inConfirm) VISIBLE else GONE
        cancelButton.visibility = if (inConfirm) VISIBLE else GONE

        inProgressInfoTextView.visibility = if (inProgress) VISIBLE else GONE
        clockImageView.visibility = if (inProgress) VISIBLE else GONE
        timeRemainingTextView.visibility = if (inProgress) VISIBLE else GONE
        // Contact-support only applies to account deletions.
        contactSupportButton.visibility = if (inProgress && !isResetMode()) VISIBLE else GONE
        cancelDeletionButton.visibility = if (inProgress) VISIBLE else GONE

        // Back and close are hidden while the dialog is blocking.
        backButton.visibility = if (blocking) GONE else VISIBLE
        closeButton.visibility = if (blocking) GONE else VISIBLE
    }

    // ----- actions -----------------------------------------------------------

    private fun primaryTapped() {
        // Route the destructive tap through the GDPR second-confirm modal so
        // the user hits two dialogs before anything is sent to the server.
        val confirm = GdprConfirmDialogView.getView(
            context,
            context.getString(copy.question),
            context.getString(copy.primaryButton)
        ) { performDestructiveAction() }
        confirm.show()
    }

    /** Actually send the deletion request after the user confirms twice. */
    private fun performDestructiveAction() {
        // Processing is switched off at the start of applyDeletionResponse, on both the success
        // and failure paths.
        ViewUtil.setProcessing(true)
        // The mode is captured now because the callback arrives asynchronously. The mode that is
        // sent is the one that gets recorded, even if the mode changes before the response comes
        // back.
        val type = mode
        val delegate = StormApiRequestDelegate { map ->
            applyDeletionResponse(map, type)
        }
        if (isResetMode()) {
            StormApi.instance().resetProgress(delegate)
        } else {
            StormApi.instance().deleteAccount(delegate)
        }
    }

    private fun isResetMode(): Boolean = mode == GDPRDeletionType.GAME_PROGRESS

    private fun applyDeletionResponse(callResult: StormHashMap, type: GDPRDeletionType) {
        ViewUtil.setProcessing(false)
        if (showedFailure(callResult)) {
            // On failure, no user state changes and the dialog stays on the confirm screen.
            return
        }

        val userInfo = GameContext.instance().userInfo
        // Prefer the server's countdown (seconds remaining), then the stored
        // one, then the mode's default timeout.
        var countdown = callResult.getInt(KEY_COUNTDOWN)
        // A zero or negative value from the response counts as absent. The stored countdown is
        // tried next, and then the mode's configured timeout. For example, a server value of 0, a
        // stored value of 0 and an account timeout of 604800 start a 604800-second countdown.
        if (countdown <= 0) {
            countdown = userInfo.GDPRDeletionCountdown
            if (countdown <= 0) {
                countdown = copy.timeoutSeconds
            }
        }
        beginDeletion(type, countdown)
    }

    /** Anchor the deletion into the user record + flip the dialog into the
     *  in-progress screen, making it blocking. `countdownDidExpire` will
     *  re-login the user when the timer drains. */
    private fun beginDeletion(type: GDPRDeletionType, countdown: Int) {
        val userInfo = GameContext.instance().userInfo
        userInfo.userGDPRDeletionsInProccess = type.value
        userInfo.GDPRDeletionCountdown = countdown
        // End time is now() plus countdown. Both are in seconds, matching how updateTimeRemaining
        // subtracts now(). For example, now()=1000 and countdown=86400 give an end time of 87400.
        userInfo.gdprDeletionEndTime = GameContext.instance().now() + countdown

        mode = type
        copy = copyFor(mode)
        // The dialog becomes blocking before the screen changes, so Back and Close are already
        // hidden when the countdown appears. From here on, only cancelDeletion or the relogin can
        // dismiss it.
        makeBlocking()
        // Queued popups are cleared when the countdown starts and again before the relogin.
        AppBase.instance().clearPendingPopupsForDeletion()
        changeScreen(Screen.IN_PROGRESS)
    }

    /**
     * A response with no "success" key is treated as success. Only an explicit false counts as
     * failure.
     */
    private fun callFailed(callResult: StormHashMap): Boolean =
        callResult.containsKey(KEY_SUCCESS) && !callResult.getBoolean(KEY_SUCCESS)

    /** Shows the deletion error message when the call failed, and tells whether it did. */
    private fun showedFailure(callResult: StormHashMap): Boolean {
        if (!callFailed(callResult)) return false
        MessageDialogView.getViewWithFailureMessage(
            context,
            context.getString(R.string.delete_account_error)
        ).show()
        return true
    }

    private fun cancelDeletion() {
        ViewUtil.setProcessing(true)
        val delegate = StormApiRequestDelegate { map -> applyCancelResponse(map) }
        if (isResetMode()) {
            StormApi.instance().cancelProgressReset(delegate)
        } else {
            StormApi.instance().cancelAccountDeletion(delegate)
        }
    }

    private fun applyCancelResponse(callResult: StormHashMap) {
        ViewUtil.setProcessing(false)
        if (showedFailure(callResult)) {
            // On failure, the countdown keeps running and the dialog stays open.
            return
        }
        val userInfo = GameContext.instance().userInfo
        // Local deletion state is cleared once the server accepts the cancellation.
        // Reopening the dialog then starts at the chooser rather than resuming the countdown.
        userInfo.userGDPRDeletionsInProccess = GDPRDeletionType.NONE.value
        userInfo.GDPRDeletionCountdown = 0
        userInfo.gdprDeletionEndTime = 0
        // allowDismiss overrides blocking. Without it, dismiss() below would return early and
        // leave the dialog on screen.
        allowDismiss = true
        dismiss()
    }

    private fun contactSupport() {
        val subject = if (isResetMode()) "Progress Reset Support" else "Account Deletion Support"
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$SUPPORT_EMAIL")).apply {
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(
                Intent.EXTRA_TEXT,
                "Player ID: ${GameContext.instance().userInfo.id}\n\n"
            )
        }
        try {
            // If there is no mail app, the exception is caught and nothing else happens.
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            // No email client installed — silently drop.
        }
    }

    // ----- blocking + countdown behavior -------------------------------------

    private fun makeBlocking() {
        blocking = true
        applyVisibility()
    }

    private fun updateTimeRemaining(): Int {
        val userInfo = GameContext.instance().userInfo
        // Seconds left are recomputed from the stored end time on every tick, so the display stays
        // correct after a pause or a reopen. The subtraction is clamped at 0, so an end time
        // already in the past shows zero and goes straight to expiry.
        val remainingSeconds = (userInfo.gdprDeletionEndTime - GameContext.instance().now()).coerceAtLeast(0)
        timeRemainingTextView.text =
            context.getString(copy.timeRemainPrefix) + StringUtil.shortTimeRemainingString(remainingSeconds)
        if (remainingSeconds <= 0) {
            countdownDidExpire()
        }
        return remainingSeconds
    }

    /** Once the countdown reaches zero, shows the processing state and
     *  logs the player in again after [RELOGIN_DELAY_MS]. */
    private fun countdownDidExpire() {
        ViewUtil.setProcessing(true)
        // Processing stays on for the whole delay and is not turned off here. The delayed relogin
        // uses the same handler, so it is cancelled if the dialog is dismissed or detached first.
        tickHandler.postDelayed({ reloginAfterDeletion() }, RELOGIN_DELAY_MS)
    }

    private fun reloginAfterDeletion() {
        AppBase.instance().clearPendingPopupsForDeletion()
        AppBase.returnToGameOnNextLogin()
        // allowDismiss is set after login() so that the blocking dialog can close itself. The
        // login is started in either case.
        AppBase.instance().login()
        allowDismiss = true
        dismiss()
    }

    // ----- dismissal ---------------------------------------------------------

    override fun dismiss() {
        // A blocking dialog ignores dismiss() until allowDismiss is set. Once allowed, all pending
        // ticks and the delayed relogin are dropped.
        if (!isDismissable()) return
        // Passing null removes every pending tick and the scheduled relogin. Neither one can then
        // fire against a dismissed view.
        tickHandler.removeCallbacksAndMessages(null)
        super.dismiss()
    }

    override fun isDismissable(): Boolean = !blocking || allowDismiss

    override fun onDetachedFromWindow() {
        // Detaching also clears the handler. Ticks and the relogin need the view to stay attached.
        tickHandler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    /** Three sub-screens of the dialog. */
    private enum class Screen { CHOOSER, CONFIRM, IN_PROGRESS }

}
