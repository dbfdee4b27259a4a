package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat.getColor
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget.LoomitToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.getDebuggingSuite
import kotlinx.coroutines.runBlocking

@SuppressLint("ViewConstructor")
internal class DeveloperSettingsScreen @JvmOverloads constructor(
    activity: Activity,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
    isLoomit: Boolean,
) : LinearLayout(activity, attrs, defStyleAttr, defStyleRes) {

    /**
     * Order matters: the toolbar must be added before the scroll view so it stays at the top of
     * this vertical layout.
     */
    init {
        setupScreenView(context = context)
        addToolbar(context, isLoomit)
        setupScrollView(activity)
    }

    private fun setupScreenView(context: Context) {
        orientation = VERTICAL
        // Being clickable makes this full-screen overlay take touches itself, so they do not pass
        // through to the activity content beneath it.
        isClickable = true
        fitsSystemWindows = true
        setBackgroundColor(getColor(context, R.color.com_weldedor_color_background))
    }

    private fun setupScrollView(activity: Activity) {

        val scrollView = ScrollView(context)
        orientation = VERTICAL
        addView(scrollView, LayoutParams(MATCH_PARENT, MATCH_PARENT))

        val scrollSectionContainer = LinearLayout(context).apply {
            orientation = VERTICAL
        }

        addTitle(scrollSectionContainer, "Network's SDK Tools")
        addActionItem(
            scrollSectionContainer,
            "Open Google's AdInspector",
            "Launches Google's AdInspector",
            { openGoogleAdInspectorFromScreen(this) },
            emptySet(),
        )
        addActionItem(
            scrollSectionContainer,
            "Open Max's Mediation Debugger",
            "Launches Mediation Debugger",
            { openMaxMediationDebuggerFromScreen(this) },
            emptySet(),
        )
        addActionItem(
            scrollSectionContainer,
            "Open Max's Creative Debugger",
            "Launches Creative Debugger",
            { openCreativeDebuggerFromScreen(this) },
            emptySet(),
        )
        addActionItem(
            scrollSectionContainer,
            "Open LevelPlay's Test Suite",
            "Launches Levelplay's Integration Test Suite",
            { openLevelPlayTestSuiteFromScreen(this) },
            emptySet(),
        )
        addActionItem(
            scrollSectionContainer,
            "Show logs of LevelPlay's Integration Helper",
            "Logs Levelplay's Integration Helper",
            { openLevelPlayIntegrationHelperFromScreen(this) },
            emptySet(),
        )

        addActionItem(
            scrollSectionContainer,
            "Open Fairbid Test suite",
            "Launches Test suite",
            { openFairbidTestSuiteFromActivity(activity) },
            emptySet(),
        )

        addActionItem(
            scrollSectionContainer,
            "Open Yandex Debug Panel",
            "Launches Debug Panel",
            { openYandexDebugPanelFromActivity(activity) },
            emptySet(),
        )

        // Unlike the action items, this entry lists the networks it applies to and passes its
        // description through to the dashboard call.
        addSelectableItem(
            scrollSectionContainer,
            "Open AppHarbr Integration Dashboard",
            "Launches AppHarbr Integration Dashboard",
            ::openAppHarbrDashboard,
            setOf("admob", "gam", "levelplay", "max"),
        )

        addTitle(scrollSectionContainer, "X3M Tools")

        // toString turns a null app id into the text "null"; the copy action below copies nothing
        // in that case.
        addActionItem(scrollSectionContainer, "Google App Id", getGoogleAppId(context).toString(), { copyGoogleAppId(this) }, emptySet())

        addActionItem(scrollSectionContainer, "Dump JNI", "Logs the content of the JNI table to the console", { dumpJniFromScreen(this) }, emptySet())

        addActionItem(scrollSectionContainer, "Clear Cookies", "Remove all stored cookies from the sdk", { clearCookiesFromScreen(this) }, emptySet())

        // The subtitle is worked out once at build time, so after a new code is saved it stays
        // stale until the screen is opened again.
        addActionItem(scrollSectionContainer, "Set fake country code", DeveloperSettingsHelper.customCountryCode?.let { "Current fake country code (${DeveloperSettingsHelper.customCountryCode})" } ?: "Not set", { showCountryCodeDialogFromScreen(this) }, emptySet())

        // The test-mode override section is built only when this toggle is on; the other sections
        // are always present.
        if (XMediatorToggles.debuggingSuiteDeveloperSettings) {
            buildOverrideTestModeSection(scrollSectionContainer)
        }

        addTitle(scrollSectionContainer, "X3M Simplified API")

        addActionItem(
            scrollSectionContainer,
            "Is ready any Interstitial?",
            "Calls XMediatorAds.Interstitial.isReady() SDK API",
            { checkInterstitialReady(this) },
            emptySet(),
        )

        addActionItem(
            scrollSectionContainer,
            "Show any Interstitial",
            "Calls XMediatorAds.Interstitial.show() SDK API",
            { showInterstitialFromActivity(activity) },
            emptySet(),
        )

        addActionItem(
            scrollSectionContainer,
            "Is ready any Rewarded?",
            "Calls XMediatorAds.Rewarded.isReady() SDK API",
            { checkRewardedReady(this) },
            emptySet(),
        )

        addActionItem(
            scrollSectionContainer,
            "Show any Rewarded",
            "Calls XMediatorAds.Rewarded.show() SDK API",
            { showRewardedFromActivity(activity) },
            emptySet(),
        )

        // The Xifa entry is only shown once the provider is available; its value is fetched synchronously
        if (DependencyContainer.isXifaInitialized()) {
            // The Xifa is read once while the screen is built and blocks construction until
            // retrieve returns; the entry shows that value and only updates when the refresh
            // action runs.
            runBlocking {
                val xifaProvider = DependencyContainer.xifaProvider.value
                val xifa = xifaProvider.retrieve()
                addSelectableItem(
                    scrollSectionContainer,
                    "Generate new Xifa",
                    "Xifa: $xifa",
                    { description, currentXifa -> launchXifaRefresh(this@DeveloperSettingsScreen, description, currentXifa) },
                    emptySet(),
                )
            }
        }

        // The container is attached only after every item has been added.
        scrollView.addView(scrollSectionContainer, LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    fun addToolbar(context: Context, isLoomit: Boolean) {
        // 48 dp converted with the system display metrics; at density 2.0 this gives 96 px.
        val toolbarHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            48f,
            Resources.getSystem().displayMetrics,
        ).toInt()

        val toolbar = LoomitToolbar(context).apply {
            title = "Developer Settings 🐛"
            if (isLoomit) {
                setBackgroundColor(getColor(context, R.color.com_weldedor_color_loomit_blue))
            } else {
                setBackgroundColor(getColor(context, R.color.com_weldedor_color_x3m_red))
            }
            showNavigationAsArrow()
            // Back navigation only detaches this view from its parent; the activity itself is left
            // running.
            setNavigationAction { removeFromParent(this@DeveloperSettingsScreen) }
        }

        val toolbarLP = LayoutParams(
            MATCH_PARENT,
            toolbarHeight,
        )

        addView(
            toolbar,
            toolbarLP,
        )
    }

    /**
     * The field is pre-filled with the current fake code when one exists, so pressing Set without
     * edits keeps it.
     */
    fun showFakeCountryDialog() {
        val inputField = EditText(context).apply {
            hint = "Enter country code, or empty to reset"
            if (DeveloperSettingsHelper.customCountryCode != null) {
                setText(DeveloperSettingsHelper.customCountryCode)
            }
        }

        AlertDialog.Builder(context)
            .setTitle("Set fake country")
            .setView(inputField)
            .setPositiveButton("Set") { dialog, _ ->
                saveCountryCode(inputField, dialog)
            }
            .setNegativeButton("Cancel") { dialog, _ -> dismissDialog(dialog) }
            .create()
            .show()
    }

    companion object {

        fun showIn(activity: Activity, isLoomit: Boolean) {
            // Only activity and isLoomit are passed; the other constructor arguments use their
            // defaults.
            val developerSettingsScreen = DeveloperSettingsScreen(activity = activity, isLoomit = isLoomit)
            // addContentView lays the screen over the activity's current content instead of
            // replacing it, so removeFromParent uncovers that content again.
            activity.addContentView(developerSettingsScreen, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }

        private fun dumpJniFromScreen(view: DeveloperSettingsScreen) {
            dumpJniTables()
        }

        private fun showRewardedFromActivity(activity: Activity) {
            XMediatorAds.rewarded.show(activity)
        }

        private fun showInterstitialFromActivity(activity: Activity) {
            XMediatorAds.interstitial.show(activity)
        }

        private fun clearCookiesFromScreen(view: DeveloperSettingsScreen) {
            val result = DependencyContainer.clearCookies()
            // The toast reports whatever clearCookies returns, shown as text.
            Toast.makeText(view.context, "Cookies were removed : $result", Toast.LENGTH_SHORT).show()
        }

        private fun openFairbidTestSuiteFromActivity(activity: Activity) {
            DeveloperSettingsHelper.openFairbidTestSuite(activity)
        }

        private fun showCountryCodeDialogFromScreen(view: DeveloperSettingsScreen) {
            view.showFakeCountryDialog()
        }

        private fun checkInterstitialReady(view: DeveloperSettingsScreen) {
            val isReady = XMediatorAds.interstitial.isReady()
            XMediatorLogger.debug(Category.getDebuggingSuite()) { "${interstitialReadyMessage(isReady)}" }
            Toast.makeText(view.context, "Interstitial is ready: $isReady", Toast.LENGTH_SHORT).show()
        }

        private fun interstitialReadyMessage(isReady: Boolean) = "Is any Interstitial ready: $isReady"

        private fun rewardedReadyMessage(isReady: Boolean) = "Is any Rewarded ready: $isReady"

        private fun checkRewardedReady(view: DeveloperSettingsScreen) {
            val isReady = XMediatorAds.rewarded.isReady()
            XMediatorLogger.debug(Category.getDebuggingSuite()) { rewardedReadyMessage(isReady) }
            Toast.makeText(view.context, "Rewarded is ready: $isReady", Toast.LENGTH_SHORT).show()
        }

        private fun openGoogleAdInspectorFromScreen(view: DeveloperSettingsScreen) {
            DeveloperSettingsHelper.openGoogleAdInspector(view.context)
        }

        private fun openMaxMediationDebuggerFromScreen(view: DeveloperSettingsScreen) {
            DeveloperSettingsHelper.openMaxMediationDebugger(view.context)
        }

        private fun openCreativeDebuggerFromScreen(view: DeveloperSettingsScreen) {
            DeveloperSettingsHelper.openCreativeDebugger(view.context)
        }

        private fun openLevelPlayTestSuiteFromScreen(view: DeveloperSettingsScreen) {
            DeveloperSettingsHelper.openLevelPlayTestSuite(view.context)
        }

        private fun openLevelPlayIntegrationHelperFromScreen(view: DeveloperSettingsScreen) {
            DeveloperSettingsHelper.openLevelPlayIntegrationHelper(view.context)
        }

        private fun removeFromParent(view: DeveloperSettingsScreen) {
            // If the view is already detached, the parent is null and this does nothing.
            val parentViewGroup = view.parent as? ViewGroup
            parentViewGroup?.removeView(view)
        }

        private fun openYandexDebugPanelFromActivity(activity: Activity) {
            com.weldedor.android.xmediator.core.debuggingsuite.debug.openYandexDebugPanel(activity)
        }

        /**
         * The view argument is unused; only the description reaches the dashboard call.
         */
        private fun openAppHarbrDashboard(view: View, description: String) {
            DeveloperSettingsHelper.openAppHarbrIntegrationDashboard(description)
        }

        private fun dismissDialog(dialog: DialogInterface) {
            dialog.dismiss()
        }

        private fun saveCountryCode(inputField: EditText, dialog: DialogInterface) {
            val countryCode = inputField.text.toString()
            // Blank input, including spaces only, clears the fake code by passing null, which
            // matches the hint "empty to reset"; otherwise the text is stored as typed, without
            // trimming or checking its format.
            if (!countryCode.isBlank()) {
                DeveloperSettingsHelper.setFakeCountryCode(countryCode)
            } else {
                DeveloperSettingsHelper.setFakeCountryCode(null)
            }
            // The dialog is dismissed whether a code was set or cleared.
            dialog.dismiss()
        }

        private fun copyGoogleAppId(view: DeveloperSettingsScreen) {
            val googleAppId = getGoogleAppId(view.context)
            if (googleAppId != null) {
                copyToClipboard(view.context, googleAppId)
            }
        }

        private fun jniDumpErrorMessage(e: Throwable) = "Couldn't dump JNI tables: ${e.message}"

        // VMDebug is a hidden platform class, so it is reached through reflection
        @SuppressLint("PrivateApi")
        private fun dumpJniTables() {
            // The dump goes to the platform log, not to this screen, so nothing is shown here on
            // success.
            try {
                val vmDebug = Class.forName("dalvik.system.VMDebug")
                val method = vmDebug.getDeclaredMethod("dumpReferenceTables")
                // getDeclaredMethod only finds the method if this runtime declares it; any lookup,
                // access or invoke failure lands in the catch below and is logged instead of
                // thrown.
                method.isAccessible = true
                method.invoke(null)
            } catch (e: Throwable) {
                XMediatorLogger.error(Category.getDebuggingSuite()) { jniDumpErrorMessage(e) }
            }
        }

        private fun launchXifaRefresh(view: DeveloperSettingsScreen, description: View, currentXifa: String) {
            // runBlocking holds the calling thread, normally the UI thread on a click, until
            // regenerate and retrieve both finish, so a slow provider freezes the screen for that
            // time.
            runBlocking {
                val xifaProvider = DependencyContainer.xifaProvider.value
                xifaProvider.regenerate()
                val xifa = xifaProvider.retrieve()
                // R.id.text2 is the id this call expects on the description view it is given; if
                // that view lacks it, findViewById returns null and setting text throws.
                description.findViewById<TextView>(R.id.text2).text = "Xifa: $xifa"
            }
        }
    }
}
