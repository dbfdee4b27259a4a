package com.drabenex.xmediator.core.api

import android.app.Activity
import android.content.Context
import android.util.Log
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.di.DependencyContainer
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitDebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Entry point of the XMediator SDK.
 */
object XMediatorSdk {

    /**
     * This getter reads from the consent manager on every access, so the value can differ from the
     * one last passed to setConsentInformation while that update is still pending on the main
     * dispatcher.
     */
    @JvmStatic
    val consentInformation: ConsentInformation
        get() = DependencyContainer.consentManager.consentInformation()

    /**
     * Returns the store's current value; a save launched from setUserProperties may not have run
     * yet when this is read.
     */
    internal val userProperties: UserProperties
        get() = DependencyContainer.userPropertiesStore.current

    /**
     * Initializes the SDK.
     *
     * @param activity the application current activity.
     * @param appKey a key representing the application.
     * @param initSettings the initialization settings.
     * @param initCallback the callback will receive an [InitResult] signalling the initialization completion.
     * @param mediationCallback the callback will receive a [MediationResult].
     */
    @JvmStatic
    @JvmOverloads
    fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit = {},
    ) {
        // The caller's callbacks are handed straight to the initializer, which decides when and on
        // which thread they run.
        DependencyContainer.initializer.initialize(
            activity,
            appKey,
            initSettings,
            initCallback,
            mediationCallback
        )
    }

    /**
     * Initialize the SDK.
     * @param activity the application current activity.
     * @param appKey a key representing the application.
     * @param initCallback the callback will receive an [InitResult] signalling the initialization completion.
     */
    @JvmStatic
    fun initialize(
        activity: Activity,
        appKey: String,
        initCallback: (InitResult) -> Unit,
    ) {
        // Falls back to default InitSettings and the empty mediation callback from the overload
        // with defaults.
        initialize(activity, appKey, InitSettings(), initCallback)
    }

    /**
     * Check if the SDK has finished initialization successfully.
     * @return true if the SDK has been initialized successfully, otherwise false.
     */
    @JvmStatic
    fun isInitialized() = DependencyContainer.isInitialized()

    /**
     * Opens the XMediator Debugging Suite Activity.
     * @param context The context to be used to start the activity.
     */
    @JvmStatic
    fun openDebuggingSuite(context: Context) {
        // When the SDK is not initialized, the call logs an error and returns, so nothing is
        // launched and no exception reaches the caller.
        if (!DependencyContainer.isSdkInitialized()) {
            Log.e(
                "[XMed:DebuggingSuite]",
                "XMediator SDK is not initialized yet. Please initialize XMediator SDK before opening the Debugging Suite"
            )
            return
        }
        // The repository is initialized and marked opened before the scope check, so the
        // isLoomitScope branch below reads a repository that has already been set up.
        DependencyContainer.debuggingSuiteRepository.init()
        DependencyContainer.debuggingSuiteRepository.setDebuggingSuiteOpened()
        if (DependencyContainer.debuggingSuiteRepository.isLoomitScope())
            LoomitDebuggingSuiteActivity.launch(context)
        else
            DebuggingSuiteActivity.launch(context)
    }

    /**
     * Sets up local attributes regarding consent.
     */
    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformation) {
        // The update is launched asynchronously on the main dispatcher, so this returns before
        // consent is stored, and the new scope is not tied to any lifecycle.
        CoroutineScope(Dispatchers.Main).launch {
            DependencyContainer.consentManager.updateConsentInformation(
                consentInformation
            )
        }
    }

    /**
     * The save runs asynchronously on the main dispatcher; a read of userProperties right after
     * this call may still see the previous value.
     */
    @JvmStatic
    fun setUserProperties(userProperties: UserProperties) {
        CoroutineScope(Dispatchers.Main).launch {
            DependencyContainer.userPropertiesStore.save(userProperties)
        }
    }
}
