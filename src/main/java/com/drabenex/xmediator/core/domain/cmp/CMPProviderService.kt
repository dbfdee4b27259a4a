/*
 * Facade over whichever CMPProvider the factory returns. Each public call asks the factory again,
 * logs the outcome, and falls back when there is no provider: isPrivacyFormAvailable answers
 * false, reset only logs an error, and showPrivacyForm passes a ShowPrivacyFormFailed to its
 * callback. With a provider, showPrivacyForm runs the provider's suspending form flow in a new
 * coroutine on the default dispatcher. It then turns the Either result into a nullable error for
 * the callback.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class CMPProviderService internal constructor(
    private val factory: CMPProviderFactory,
    private val dispatchers: AppDispatchers
) {

    /**
     * The elvis branch runs only when the factory returns null, because the provider's Boolean
     * answer is never null. A found provider's answer is logged at info level; a missing provider
     * is logged as an error.
     */
    fun isPrivacyFormAvailable(context: Context): Boolean =
        factory.provider()?.let { cmp ->
            cmp.isPrivacyFormAvailable(context).also {
                XMediatorLogger.info(CMPLogMessages.tag) { privacyFormAvailableLogMessage(it) }
            }
        } ?: false.also {
            XMediatorLogger.error(CMPLogMessages.tag) { isPrivacyFormAvailableFailedMessage() }
        }

    fun reset(context: Context) {
        factory.provider().also {
            // A null provider counts as failure. The safe call below is needed only because the
            // lambda parameter is nullable.
            val isSuccess = it != null
            when {
                isSuccess -> {
                    XMediatorLogger.info(CMPLogMessages.tag) { resetCalledMessage() }
                    it?.reset(context)
                }
                else -> XMediatorLogger.error(CMPLogMessages.tag) { resetFailedMessage() }
            }
        }
    }

    fun showPrivacyForm(activity: Activity, onComplete: (error: CMPError?) -> Unit) {
        factory.provider().also {
            when (it) {
                null -> {
                    XMediatorLogger.error(CMPLogMessages.tag) { showPrivacyFormFailedMessage() }
                    // In this branch the callback runs synchronously on the caller's thread, with
                    // cmpCode left null.
                    onComplete(
                        CMPError.ShowPrivacyFormFailed(
                            reason = "CMP Provider not found.",
                        )
                    )
                }
                else -> {
                    XMediatorLogger.info(CMPLogMessages.tag) { showPrivacyFormCalledMessage() }
                    // A fresh scope is made for each call. The callback in this branch therefore
                    // runs on a default-dispatcher thread rather than the caller's thread.
                    val scope = CoroutineScope(dispatchers.default)
                    scope.launch {
                        val reference = WeakReference(activity)
                        when (
                            val result = it.showPrivacyOptionsForm(reference, activity.application)
                        ) {
                            is Either.Error -> onComplete(result.error)
                            is Either.Success -> onComplete(null)
                        }
                    }
                }
            }
        }
    }

    /**
     * Builders for the log text, called inside the logging lambdas above.
     */
    private companion object {
        fun privacyFormAvailableLogMessage(availability: Boolean): String =
            "isPrivacyFormAvailable() -> $availability"

        fun isPrivacyFormAvailableFailedMessage(): String =
            "isPrivacyFormAvailable() failed. Reason: CMP Provider not found."

        fun resetCalledMessage(): String = "reset() called."

        fun resetFailedMessage(): String = "reset() failed. Reason: CMP Provider not found."

        fun showPrivacyFormCalledMessage(): String = "presentPrivacyForm() called."

        fun showPrivacyFormFailedMessage(): String =
            "presentPrivacyForm() failed. Reason: CMP Provider not found."
    }
}
