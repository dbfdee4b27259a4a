/*
 * Requests a consent information update and then shows the consent form if one is required. Each
 * path calls onComplete exactly once, on success and on either error, so the caller always
 * continues.
 */
package com.belratix.base.util.rewardedvideo.loomit

import android.app.Activity
import android.util.Log
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

object LoomitConsentManager {
    @JvmStatic
    fun gather(activity: Activity, onComplete: () -> Unit) {
        val params = ConsentRequestParameters.Builder().build()
        val info = UserMessagingPlatform.getConsentInformation(activity)
        info.requestConsentInfoUpdate(
            activity,
            params,
            {
                // Runs only after the consent info update succeeds; the platform decides whether a
                // form is actually shown.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    if (formError != null) {
                        Log.e("Storm8", "Loomit consent form error: ${formError.errorCode} ${formError.message}")
                    }
                    onComplete()
                }
            },
            { error ->
                Log.e("Storm8", "Loomit consent info update failed: ${error.errorCode} ${error.message}")
                // A failed update still calls onComplete, so setup proceeds without refreshed
                // consent.
                onComplete()
            },
        )
    }
}
