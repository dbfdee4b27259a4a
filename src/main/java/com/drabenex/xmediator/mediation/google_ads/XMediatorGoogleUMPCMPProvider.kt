/*
 * Adapts Google's User Messaging Platform consent SDK to the mediator's CMPProvider contract.
 * Every consent check, reset and update goes through UMP's ConsentInformation for the given
 * context, so they all act on the same stored consent state. requestConsentInfoUpdate builds
 * request parameters from CMPParams, optionally with a forced debug geography, and completes a
 * CompletableDeferred from UMP's success or failure listener. The two form methods switch to the
 * main thread and turn UMP's nullable FormError into an Either. Each method that needs an Activity
 * returns a ShowPrivacyFormFailed error at once if the weak reference has been cleared.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.domain.cmp.CMPError
import com.drabenex.xmediator.core.domain.cmp.CMPParams
import com.drabenex.xmediator.core.domain.cmp.CMPProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class XMediatorGoogleUMPCMPProvider : CMPProvider {

    override val cmpName = "UMP"

    /**
     * The version is a fixed literal, returned anew on each read.
     */
    override val cmpVersion: String
        get() = "25.4.0.0"

    @Suppress("OVERRIDE_DEPRECATION")
    override fun canRequestAds(activityWeakReference: WeakReference<Activity>, application: Application): Boolean {
        return UserMessagingPlatform.getConsentInformation(application).canRequestAds()
    }

    /**
     * Only REQUIRED counts as available, so NOT_REQUIRED and UNKNOWN both give false.
     */
    override fun isPrivacyFormAvailable(context: Context): Boolean =
        UserMessagingPlatform.getConsentInformation(context).privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    @Suppress("OVERRIDE_DEPRECATION")
    override suspend fun gatherConsentIfRequired(reference: WeakReference<Activity>, application: Application): Either<CMPError, Unit> {
        val activity = reference.get()
        // The activity may already have been collected, in which case UMP is never called and an
        // error is returned straight away.
        if (activity == null) {
            return error(CMPError.ShowPrivacyFormFailed(999, "Activity not found."))
        }

        // UMP form calls run on the main thread because they show UI over the activity.
        return withContext(Dispatchers.Main) {
            // UMP's callback resumes the continuation with success when formError is null, or
            // otherwise with ShowPrivacyFormFailed carrying UMP's code and message.
            wrapCallback { continuation ->
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                    continuation.resume(formError.toShowPrivacyFormResult())
                }
            }
        }
    }

    override fun requestConsentInfoUpdate(
        reference: WeakReference<Activity>,
        application: Application,
        params: CMPParams
    ): CompletableDeferred<Either<CMPError, Unit>> {
        // Callers await this deferred; it is completed later from one of UMP's two listeners.
        val result = CompletableDeferred<Either<CMPError, Unit>>()

        val activity = reference.get()
        if (activity == null) {
            // The deferred is completed before returning, so a caller awaiting it does not hang.
            result.complete(error(CMPError.ShowPrivacyFormFailed(999, "Activity not found.")))
            return result
        }

        val consentInformation = UserMessagingPlatform.getConsentInformation(application)

        // isChildDirected is passed to UMP as its under-age-of-consent tag.
        val builder = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(params.isChildDirected)

        // Debug settings are built only when a debug geography is supplied; otherwise null is set
        // and no debug settings apply.
        val consentDebugSettings = params.cmpDebugSettings?.cmpDebugGeography?.let {
            ConsentDebugSettings.Builder(application)
                .setDebugGeography(
                    when (it) {
                        CMPDebugGeography.EEA -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                        CMPDebugGeography.NotEEA -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_OTHER
                        CMPDebugGeography.RegulatedUSState -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_REGULATED_US_STATE
                        CMPDebugGeography.Other -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_OTHER

                        else -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED
                    }
                )
                .setForceTesting(true)
                .build()
        }

        val debugSettings = builder
            .setConsentDebugSettings(consentDebugSettings)
            .build()

        // One of the two listeners completes the deferred, with either success or
        // RequirementsUpdateFailed built from UMP's FormError.
        consentInformation.requestConsentInfoUpdate(activity, debugSettings,
            {
                result.completeSuccess()
            },
            {
                result.completeRequirementsUpdateFailure(it)
            }
        )

        return result
    }

    override fun reset(context: Context) {
        // This clears UMP's stored consent state for the context, so later checks see no consent
        // until a new update runs.
        UserMessagingPlatform.getConsentInformation(context).reset()
    }

    override suspend fun showPrivacyOptionsForm(reference: WeakReference<Activity>, application: Application): Either<CMPError, Unit> {
        val activity = reference.get()
        if (activity == null) {
            return error(CMPError.ShowPrivacyFormFailed(999, "Activity not found."))
        }

        // As with consent gathering, the form is shown on the main thread.
        return withContext(Dispatchers.Main) {
            wrapCallback { continuation ->
                UserMessagingPlatform.showPrivacyOptionsForm(activity) {
                    continuation.resume(it.toShowPrivacyFormResult())
                }
            }
        }
    }

    private fun CompletableDeferred<Either<CMPError, Unit>>.completeSuccess() {
        complete(success(Unit))
    }

    private fun CompletableDeferred<Either<CMPError, Unit>>.completeRequirementsUpdateFailure(formError: FormError) {
        complete(
            error(CMPError.RequirementsUpdateFailed(formError.errorCode, formError.message))
        )
    }

    /**
     * The receiver is nullable because UMP passes null when it finished without an error, which
     * maps to success.
     */
    private fun FormError?.toShowPrivacyFormResult(): Either<CMPError, Unit> =
        if (this == null)
            success(Unit)
        else
            error(CMPError.ShowPrivacyFormFailed(errorCode, message))

    companion object
}
