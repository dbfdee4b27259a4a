/*
 * Contract a consent-management platform implements: a name and version, synchronous checks and
 * reset, and consent flows that take a weakly held Activity plus the Application and report
 * failures as CMPError.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import kotlinx.coroutines.CompletableDeferred
import java.lang.ref.WeakReference

interface CMPProvider {
    val cmpName: String
    val cmpVersion: String
    fun isPrivacyFormAvailable(context: Context): Boolean
    fun reset(context: Context)
    /**
     * Takes the same Activity reference and Application as the consent flows, but answers
     * synchronously.
     */
    fun canRequestAds(activityWeakReference: WeakReference<Activity>, application: Application): Boolean
    /**
     * The Activity is held only weakly, so it may already be collected when an implementation
     * reaches for it. The Application is passed strongly alongside it.
     */
    suspend fun gatherConsentIfRequired(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit>

    suspend fun showPrivacyOptionsForm(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit>

    /**
     * Not suspending, unlike the other consent calls; it returns CompletableDeferred directly.
     */
    fun requestConsentInfoUpdate(
        activityWeakReference: WeakReference<Activity>,
        application: Application,
        params: CMPParams
    ): CompletableDeferred<Either<CMPError, Unit>>
}
