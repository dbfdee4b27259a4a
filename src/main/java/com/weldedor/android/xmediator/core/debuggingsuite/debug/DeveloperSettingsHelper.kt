/*
 * Keeps developer and debugging settings for the ad mediation debugging suite in memory and
 * mirrors them into a Preferences DataStore: a fake country code, a three-state test-mode
 * override, a test-mode flag and a map of test load parameters. setDataStore supplies the store
 * that every setter later writes to, while initOverrideTestMode and initTestMode are suspend
 * functions that read the values back from whichever store they are given. Setters launch their
 * writes on Dispatchers.IO and return at once, so the in-memory value and the stored value can
 * differ for a short time. The remaining functions use reflection to open debugging tools from
 * optional mediation adapters, and they log a warning instead of throwing when an adapter or
 * method is absent.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnAdInspectorClosedListener
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * A singleton, so all of its fields are process-wide state shared by every caller and every
 * launched coroutine.
 */
object DeveloperSettingsHelper {
    // Fake country code, persisted in the DataStore
    var customCountryCode: String? = null
    /**
     * Stays null until setDataStore is called; while it is null, each dataStore?.edit call is
     * skipped, so setters change only memory or nothing at all.
     */
    private var dataStore: DataStore<Preferences>? = null

    // Test mode override: true, false, or null when none is stored
    var overrideTestMode: Boolean? = null
        /**
         * Only initOverrideTestMode assigns this; setOverrideTestMode writes the store but leaves
         * this field as it was until the next init.
         */
        private set

    // Test mode enabled flag
    @Volatile
    var testModeEnabled: Boolean = false
        /**
         * Volatile so that a value written by setTestModeEnabled on the caller's thread is visible
         * to reads on IO threads.
         */
        private set

    /**
     * Maps parameter names such as "load_time" to string values; a concurrent map because the UI
     * thread writes it while other threads may read it.
     */
    private val testLoadParams = ConcurrentHashMap<String, String>()

    private val fakeCountryCodeKey = stringPreferencesKey("x3m_fake_country_code")
    /**
     * Holds 1 for an enabled override and 0 for a disabled one; an absent key means no override is
     * stored.
     */
    internal val X3M_OVERRIDE_TEST_MODE_KEY = intPreferencesKey("x3m_override_test_mode")
    private val testModeEnabledKey = booleanPreferencesKey("x3m_test_mode_enabled")
    /**
     * Each of these test keys pairs with one map key in testLoadParams, so initTestMode,
     * saveTestLoadParams and clearTestLoadParams must all list the same set, numbers included,
     * which are stored as strings.
     */
    private val loadTimeKey = stringPreferencesKey("x3m_test_load_time")
    private val openTimeKey = stringPreferencesKey("x3m_test_open_time")
    private val showTimeKey = stringPreferencesKey("x3m_test_show_time")
    private val impressionTimeKey = stringPreferencesKey("x3m_test_impression_time")
    private val clickTimeKey = stringPreferencesKey("x3m_test_click_time")
    private val closeTimeKey = stringPreferencesKey("x3m_test_close_time")
    private val rewardTimeKey = stringPreferencesKey("x3m_test_reward_time")
    private val exceptionTimeKey = stringPreferencesKey("x3m_test_exception_time")
    private val loadErrorCodeKey = stringPreferencesKey("x3m_test_load_error_code")
    private val loadErrorNameKey = stringPreferencesKey("x3m_test_load_error_name")
    private val presentErrorCodeKey = stringPreferencesKey("x3m_test_present_error_code")
    private val presentErrorNameKey = stringPreferencesKey("x3m_test_present_error_name")
    private val developModeKey = stringPreferencesKey("x3m_test_develop_mode_v2")
    private val presentErrorAdFormatKey = stringPreferencesKey("x3m_test_present_error_ad_format")

    /**
     * Stores the DataStore for later writes, then loads the cached country code asynchronously, so
     * customCountryCode can still read null right after this returns.
     */
    fun setDataStore(dataStore: DataStore<Preferences>) {
        this.dataStore = dataStore
        // Load saved fake country code
        CoroutineScope(Dispatchers.IO).launch {
            // first() takes only the current snapshot, so later edits made elsewhere are not
            // observed here.
            customCountryCode = DeveloperSettingsHelper.dataStore?.data?.first()?.get(fakeCountryCodeKey)
        }
    }

    /**
     * Persists a fake country code in upper case; a null or empty value removes the key instead.
     */
    fun setFakeCountryCode(countryCode: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            dataStore?.edit { preferences ->
                XMediatorLogger.debug(Category.debuggingSuite) { fakeCountryCodeSetMessage(countryCode) }
                // For example, "us" is stored as "US", while null or "" both lead to
                // preferences.remove.
                if (!countryCode.isNullOrEmpty()) {
                    preferences[fakeCountryCodeKey] = countryCode.uppercase()
                } else {
                    preferences.remove(fakeCountryCodeKey)
                }
            }
            // Update in-memory cache
            customCountryCode = countryCode?.uppercase()
        }
    }

    /**
     * Decodes the stored integer into the tri-state field; any value other than 1 or 0, or a
     * missing key, gives null.
     */
    internal suspend fun initOverrideTestMode(dataStore: DataStore<Preferences>) {
        overrideTestMode = when (dataStore.data.first()[X3M_OVERRIDE_TEST_MODE_KEY]) {
            1 -> true // Override test device: enabled
            0 -> false // Override test device: disabled
            else -> null
        }
    }

    /**
     * Encodes true as 1 and false as 0, and removes the key for null, which is the reverse of the
     * decoding in initOverrideTestMode.
     */
    internal fun setOverrideTestMode(enabled: Boolean?) {
        CoroutineScope(Dispatchers.IO).launch {
            dataStore?.edit { preferences ->
                XMediatorLogger.debug(Category.debuggingSuite) { overrideTestDeviceMessage(enabled) }
                when (enabled) {
                    true -> preferences[X3M_OVERRIDE_TEST_MODE_KEY] = 1
                    false -> preferences[X3M_OVERRIDE_TEST_MODE_KEY] = 0
                    null -> preferences.remove(X3M_OVERRIDE_TEST_MODE_KEY)
                }
            }
        }
    }

    /**
     * Rebuilds all in-memory test state from one snapshot of the store, so the flag and the
     * parameters come from the same read.
     */
    internal suspend fun initTestMode(dataStore: DataStore<Preferences>) {
        val preferences = dataStore.data.first()

        // A missing flag counts as disabled.
        testModeEnabled = preferences[testModeEnabledKey] ?: false
        XMediatorLogger.debug(Category.debuggingSuite) { testModeInitializedMessage() }

        // Clearing first keeps parameters from an earlier session out of the result when their
        // keys are now absent from the store.
        testLoadParams.clear()

        // Values are copied as stored strings, and keys that are absent are left out of the map.
        preferences[loadTimeKey]?.let { testLoadParams["load_time"] = it }
        preferences[openTimeKey]?.let { testLoadParams["open_time"] = it }
        preferences[showTimeKey]?.let { testLoadParams["show_time"] = it }
        preferences[impressionTimeKey]?.let { testLoadParams["impression_time"] = it }
        preferences[clickTimeKey]?.let { testLoadParams["click_time"] = it }
        preferences[closeTimeKey]?.let { testLoadParams["close_time"] = it }
        preferences[rewardTimeKey]?.let { testLoadParams["reward_time"] = it }
        preferences[exceptionTimeKey]?.let { testLoadParams["exception_time"] = it }
        preferences[loadErrorCodeKey]?.let { testLoadParams["load_error_code"] = it }
        preferences[loadErrorNameKey]?.let { testLoadParams["load_error_name"] = it }
        preferences[presentErrorCodeKey]?.let { testLoadParams["present_error_code"] = it }
        preferences[presentErrorNameKey]?.let { testLoadParams["present_error_name"] = it }
        preferences[developModeKey]?.let { testLoadParams["develop_mode"] = it }
        preferences[presentErrorAdFormatKey]?.let { testLoadParams["present_error_ad_format"] = it }

        XMediatorLogger.debug(Category.debuggingSuite) { testParamsInitializedMessage() }
    }

    /**
     * Updates memory synchronously before the asynchronous write, so getters reflect the change at
     * once even though the store is written later.
     */
    fun setTestModeEnabled(enabled: Boolean) {
        testModeEnabled = enabled
        CoroutineScope(Dispatchers.IO).launch {
            dataStore?.edit { preferences ->
                XMediatorLogger.debug(Category.debuggingSuite) { testModeEnabledMessage(enabled) }
                preferences[testModeEnabledKey] = enabled
            }
        }
    }

    /**
     * Replaces the entire set of test load parameters, first in memory and then in the store; any
     * argument that is null is omitted rather than kept from before.
     */
    @Suppress("LongParameterList")
    fun saveTestLoadParams(
        loadTime: Long?,
        openTime: Long?,
        showTime: Long?,
        impressionTime: Long?,
        clickTime: Long?,
        closeTime: Long?,
        rewardTime: Long?,
        exceptionTime: Long?,
        loadErrorCode: Int?,
        loadErrorName: String?,
        presentErrorCode: Int?,
        presentErrorName: String?,
        developMode: Boolean,
        presentErrorAdFormat: String?,
    ) {
        XMediatorLogger.debug(Category.debuggingSuite) { savingTestLoadParamsMessage() }

        // Clearing first means no old value survives a save that leaves that argument null.
        testLoadParams.clear()

        // Numbers become decimal strings; for example, loadTime = 1500 with every other nullable
        // argument null and developMode = false gives {"load_time"="1500",
        // "develop_mode"="false"}.
        loadTime?.let { testLoadParams["load_time"] = it.toString() }
        openTime?.let { testLoadParams["open_time"] = it.toString() }
        showTime?.let { testLoadParams["show_time"] = it.toString() }
        impressionTime?.let { testLoadParams["impression_time"] = it.toString() }
        clickTime?.let { testLoadParams["click_time"] = it.toString() }
        closeTime?.let { testLoadParams["close_time"] = it.toString() }
        rewardTime?.let { testLoadParams["reward_time"] = it.toString() }
        exceptionTime?.let { testLoadParams["exception_time"] = it.toString() }
        loadErrorCode?.let { testLoadParams["load_error_code"] = it.toString() }
        loadErrorName?.let { testLoadParams["load_error_name"] = it }
        presentErrorCode?.let { testLoadParams["present_error_code"] = it.toString() }
        presentErrorName?.let { testLoadParams["present_error_name"] = it }
        // develop_mode is always written, so a saved map always contains at least this one entry.
        testLoadParams["develop_mode"] = developMode.toString()
        presentErrorAdFormat?.let { testLoadParams["present_error_ad_format"] = it }

        CoroutineScope(Dispatchers.IO).launch {
            // Removing all of the keys and then writing the non-null ones happens inside a single
            // edit transaction, so the store never holds a mix of old and new values.
            dataStore?.edit { preferences ->
                preferences.remove(loadTimeKey)
                preferences.remove(openTimeKey)
                preferences.remove(showTimeKey)
                preferences.remove(impressionTimeKey)
                preferences.remove(clickTimeKey)
                preferences.remove(closeTimeKey)
                preferences.remove(rewardTimeKey)
                preferences.remove(exceptionTimeKey)
                preferences.remove(loadErrorCodeKey)
                preferences.remove(loadErrorNameKey)
                preferences.remove(presentErrorCodeKey)
                preferences.remove(presentErrorNameKey)
                preferences.remove(developModeKey)
                preferences.remove(presentErrorAdFormatKey)

                loadTime?.let { preferences[loadTimeKey] = it.toString() }
                openTime?.let { preferences[openTimeKey] = it.toString() }
                showTime?.let { preferences[showTimeKey] = it.toString() }
                impressionTime?.let { preferences[impressionTimeKey] = it.toString() }
                clickTime?.let { preferences[clickTimeKey] = it.toString() }
                closeTime?.let { preferences[closeTimeKey] = it.toString() }
                rewardTime?.let { preferences[rewardTimeKey] = it.toString() }
                exceptionTime?.let { preferences[exceptionTimeKey] = it.toString() }
                loadErrorCode?.let { preferences[loadErrorCodeKey] = it.toString() }
                loadErrorName?.let { preferences[loadErrorNameKey] = it }
                presentErrorCode?.let { preferences[presentErrorCodeKey] = it.toString() }
                presentErrorName?.let { preferences[presentErrorNameKey] = it }
                preferences[developModeKey] = developMode.toString()
                presentErrorAdFormat?.let { preferences[presentErrorAdFormatKey] = it }
                XMediatorLogger.debug(Category.debuggingSuite) { "Test load params persisted to DataStore" }
            }
        }
    }

    /**
     * Returns a copy, so callers cannot change the shared map and are not affected by later saves
     * or clears.
     */
    fun getTestLoadParams(): Map<String, String> = testLoadParams.toMap()

    /**
     * Clears the map right away and removes the same keys from the store asynchronously; the
     * test-mode flag, the override and the country code are not touched.
     */
    fun clearTestLoadParams() {
        XMediatorLogger.debug(Category.debuggingSuite) { clearTestLoadParamsMessage() }
        testLoadParams.clear()
        CoroutineScope(Dispatchers.IO).launch {
            dataStore?.edit { preferences ->
                preferences.remove(loadTimeKey)
                preferences.remove(openTimeKey)
                preferences.remove(showTimeKey)
                preferences.remove(impressionTimeKey)
                preferences.remove(clickTimeKey)
                preferences.remove(closeTimeKey)
                preferences.remove(rewardTimeKey)
                preferences.remove(exceptionTimeKey)
                preferences.remove(loadErrorCodeKey)
                preferences.remove(loadErrorNameKey)
                preferences.remove(presentErrorCodeKey)
                preferences.remove(presentErrorNameKey)
                preferences.remove(developModeKey)
                preferences.remove(presentErrorAdFormatKey)
                XMediatorLogger.debug(Category.debuggingSuite) { clearTestLoadParamsCompleteMessage() }
            }
        }
    }

    /**
     * Looks up the adapter's top-level function by name, which compiles to a static method, so
     * invoke takes null as its receiver.
     */
    fun openGoogleAdInspector(context: Context) {
        try {
            val adInspectorUtilsClass =
                Class.forName("com.drabenex.xmediator.mediation.google_ads.utils.AdInspectorUtilsKt")
            adInspectorUtilsClass
                .getMethod("openAdInspector", Context::class.java, Runnable::class.java)
                .invoke(null, context, adInspectorClosedRunnable())
        } catch (e: Exception) {
            // Any failure lands here, such as a missing adapter class, a missing method or an
            // exception thrown inside the method, and it triggers the fallback.
            XMediatorLogger.warning(Category.debuggingSuite) { adInspectorErrorMessage(e) }
            openAdInspectorFallback(context)
        }
    }

    private fun logAdInspectorClosed() {
        XMediatorLogger.debug(Category.debuggingSuite) { adInspectorClosedMessage() }
    }

    /**
     * Calls MobileAds.openAdInspector directly through reflection and builds the closed listener
     * as a dynamic proxy.
     */
    private fun openAdInspectorFallback(context: Context) {
        try {
            XMediatorLogger.debug(Category.debuggingSuite) { adInspectorFallbackMessage() }
            val mobileAdsClass = MobileAds::class.java
            val method = mobileAdsClass.getMethod(
                "openAdInspector",
                Context::class.java,
                OnAdInspectorClosedListener::class.java,
            )
            // The proxy implements OnAdInspectorClosedListener at runtime, and
            // adInspectorProxyHandler receives every call made on it.
            method.invoke(
                null,
                context,
                Proxy.newProxyInstance(
                    OnAdInspectorClosedListener::class.java.classLoader,
                    arrayOf(OnAdInspectorClosedListener::class.java),
                    adInspectorProxyHandler(),
                ),
            )
        } catch (e: Exception) {
            // Once the fallback fails, the only outcome is this warning, and nothing is thrown to
            // the caller.
            XMediatorLogger.warning(Category.debuggingSuite) { googleAdInspectorFallbackErrorMessage(e) }
        }
    }

    /**
     * Like the other launchers below, this has no fallback: if the adapter class or its method
     * cannot be found, a warning is logged and nothing opens.
     */
    fun openLevelPlayTestSuite(context: Context) {
        try {
            val levelPlayExtensionsClass =
                Class.forName("com.drabenex.xmediator.mediation.levelplay.LevelPlayExtensionsKt")
            // Both LevelPlay launchers load the same adapter class and differ only in the method
            // name they invoke.
            levelPlayExtensionsClass.getMethod("openIntegrationTestSuite", Context::class.java).invoke(null, context)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { levelPlayTestSuiteErrorMessage(e) }
        }
    }

    fun openLevelPlayIntegrationHelper(context: Context) {
        try {
            val levelPlayExtensionsClass =
                Class.forName("com.drabenex.xmediator.mediation.levelplay.LevelPlayExtensionsKt")
            levelPlayExtensionsClass.getMethod("validateIntegration", Context::class.java).invoke(null, context)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { levelPlayIntegrationHelperErrorMessage(e) }
        }
    }

    /**
     * Both launchers that use this adapter load the same class; the creative debugger and the
     * mediation debugger differ only in the method name.
     */
    fun openCreativeDebugger(context: Context) {
        try {
            val maxDebuggerUtilsClass =
                Class.forName("com.drabenex.xmediator.mediation.applovin.max.MaxDebuggerUtilsKt")
            maxDebuggerUtilsClass
                .getMethod("openCreativeDebugger", Context::class.java)
                .invoke(null, context)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { maxCreativeDebuggerErrorMessage(e) }
        }
    }

    fun openMaxMediationDebugger(context: Context) {
        try {
            val maxDebuggerUtilsClass =
                Class.forName("com.drabenex.xmediator.mediation.applovin.max.MaxDebuggerUtilsKt")
            maxDebuggerUtilsClass
                .getMethod("openMediationDebugger", Context::class.java)
                .invoke(null, context)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { maxMediationDebuggerErrorMessage(e) }
        }
    }

    /**
     * Unlike the other launchers, this one requires an Activity, since the reflected signature is
     * declared with Activity::class.java.
     */
    fun openFairbidTestSuite(activity: Activity) {
        try {
            val testSuiteUtilsClass =
                Class.forName("com.drabenex.xmediator.mediation.fairbid.utils.TestSuiteUtilsKt")
            testSuiteUtilsClass
                .getMethod("openTestSuite", Activity::class.java)
                .invoke(null, activity)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { fairbidTestSuiteErrorMessage(e) }
        }
    }

    // Integration Dashboard
    fun openAppHarbrIntegrationDashboard(adSdk: String?) {
        // Returns before any reflection when the argument is null, so the dashboard is never
        // called without an SDK name.
        if (adSdk == null) {
            XMediatorLogger.warning(Category.debuggingSuite) { appHarbrNullSdkMessage() }
            return
        }

        try {
            val appHarbrUtilsClass =
                Class.forName("com.weldedor.xmediator.tools.appharbr.utils.AppHarbrUtilsKt")
            appHarbrUtilsClass
                .getMethod("openIntegrationDashboard", String::class.java)
                .invoke(null, adSdk)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { appHarbrDashboardErrorMessage(e) }
        }
    }

    /**
     * The first line is the class name and message, such as "java.lang.ClassNotFoundException: x",
     * followed by one tab-indented "at" line for each stack frame.
     */
    private fun formatExceptionWithStackTrace(e: Exception): String = buildString {
        appendLine("${e::class.java.name}: ${e.message}")
        e.stackTrace.forEach { stackElement ->
            appendLine("\tat $stackElement")
        }
    }

    /**
     * Reports the map size at the moment the message is built, after initTestMode has filled the
     * map.
     */
    private fun testParamsInitializedMessage(): String = "Test mode params initialized: ${testLoadParams.size} params"

    private fun fakeCountryCodeSetMessage(countryCode: String?): String = "Fake country code set: $countryCode"

    private fun overrideTestDeviceMessage(enabled: Boolean?): String = "Override test device set: $enabled"

    private fun testModeEnabledMessage(enabled: Boolean): String = "Test mode enabled saved to DataStore: $enabled"

    private fun fairbidTestSuiteErrorMessage(e: Exception): String =
        "Couldn't open Fairbid Test Suite through adapter: ${e.message}, stacktrace: ${formatExceptionWithStackTrace(e)}"

    private fun maxMediationDebuggerErrorMessage(e: Exception): String =
        "Couldn't open Max's Mediation Debugger through adapter: ${e.message}, stacktrace: ${formatExceptionWithStackTrace(e)}"

    private fun adInspectorErrorMessage(e: Exception): String =
        "Couldn't open Google's AdInspector through adapter: ${e.message}, stacktrace: ${formatExceptionWithStackTrace(e)}"

    private fun adInspectorFallbackMessage(): String = "Attempting to open Google's AdInspector using fallback"

    private fun googleAdInspectorFallbackErrorMessage(e: Exception): String =
        "Couldn't open Google's AdInspector using fallback: ${e.message}, , stacktrace: ${formatExceptionWithStackTrace(e)}"

    /**
     * Reads the current testModeEnabled value when the message is built instead of taking it as a
     * parameter.
     */
    private fun testModeInitializedMessage(): String = "Test mode initialized: $testModeEnabled"

    private fun clearTestLoadParamsMessage(): String = "Clearing test load params"

    private fun clearTestLoadParamsCompleteMessage(): String = "Test load params cleared from DataStore"

    private fun levelPlayIntegrationHelperErrorMessage(e: Exception): String =
        "Couldn't open LevelPlay's Integration Helper through adapter: ${e.message}, stacktrace: ${formatExceptionWithStackTrace(e)}"

    private fun appHarbrDashboardErrorMessage(e: Exception): String =
        "Couldn't open AppHarbr's Integration Dashboard through adapter: ${e.message}, stacktrace: ${formatExceptionWithStackTrace(e)}"

    private fun savingTestLoadParamsMessage(): String = "Saving test load params"

    private fun adInspectorClosedMessage(): String = "Google's AdInspector closed."

    /**
     * A new Runnable is made on each call, and its only effect is to log that the inspector
     * closed.
     */
    private fun adInspectorClosedRunnable(): Runnable = Runnable { logAdInspectorClosed() }

    /**
     * Matches on the method name alone, so only onAdInspectorClosed logs anything; every call,
     * including that one, returns null.
     */
    private fun adInspectorProxyHandler(): InvocationHandler = InvocationHandler { _, method, _ ->
        if (method.name == "onAdInspectorClosed") {
            adInspectorClosedRunnable().run()
        }
        null
    }

    private fun levelPlayTestSuiteErrorMessage(e: Exception): String =
        "Couldn't open LevelPlay's Test Suite through adapter: ${e.message}, stacktrace: ${formatExceptionWithStackTrace(e)}"

    private fun maxCreativeDebuggerErrorMessage(e: Exception): String =
        "Couldn't open Max's Creative Debugger through adapter: ${e.message}, stacktrace: ${formatExceptionWithStackTrace(e)}"

    /**
     * Builds the text logged when openAppHarbrIntegrationDashboard is called with a null SDK name.
     */
    private fun appHarbrNullSdkMessage(): String =
        "Couldn't open AppHarbr's Integration Dashboard through adapter: adSdk is null"
}
