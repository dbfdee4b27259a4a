/*
 * Builds a full-screen developer settings panel in code and lays it over the current activity. The
 * panel is a vertical stack with a toolbar on top and a scrolling list of rows beneath it. Rows
 * are grouped under section titles and open ad network tools, run SDK calls or change values
 * stored by DeveloperSettingsHelper. The file-level helpers inflate each row and wire its click to
 * a companion function, which gets the screen, the activity or the row view. State is kept only in
 * DeveloperSettingsHelper and the dependency container, not in the view. Closing the panel removes
 * it from its parent.
 */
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
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Build
import android.view.Gravity
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Switch
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.di.Dependencies
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx

/**
 * Has no constructor usable from XML inflation because isLoomit has no default, so instances are
 * made in code through showIn; the lint suppression covers that.
 */
@SuppressLint("ViewConstructor")
internal class DeveloperSettingsScreen @JvmOverloads constructor(
    activity: Activity,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
    isLoomit: Boolean,
) : LinearLayout(activity, attrs, defStyleAttr, defStyleRes) {

    /**
     * The vertical LinearLayout stacks children in the order they are added, so the toolbar must
     * be added before the scroll view to sit on top.
     */
    init {
        setupScreenView(context = context)
        addToolbar(context, isLoomit)
        setupScrollView(activity)
    }

    private fun setupScreenView(context: Context) {
        orientation = VERTICAL
        // The panel is added over the activity's content, so being clickable makes it take touches
        // that would otherwise reach the views underneath.
        isClickable = true
        fitsSystemWindows = true
        setBackgroundColor(getColor(context, R.color.com_weldedor_color_background))
    }

    private fun setupScrollView(activity: Activity) {

        val scrollView = ScrollView(context)
        orientation = VERTICAL
        // The scroll view comes after the fixed-height toolbar and fills the rest of the screen
        // below it.
        addView(scrollView, LayoutParams(MATCH_PARENT, MATCH_PARENT))

        // Every row and title below is appended to this container in call order, which is the
        // order shown on screen.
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

        // The three-letter options become a spinner on the row, and the selected one is passed to
        // openAppHarbrDashboard as its description argument. setOf keeps insertion order, so
        // "admob" is selected at first; picking the fourth entry passes "max".
        addActionSelectableItem(
            scrollSectionContainer,
            "Open AppHarbr Integration Dashboard",
            "Launches AppHarbr Integration Dashboard",
            ::openAppHarbrDashboard,
            setOf("admob", "gam", "levelplay", "max"),
        )

        addTitle(scrollSectionContainer, "X3M Tools")

        // A missing app id shows here as the text null, because the nullable result is converted
        // with toString.
        addActionItem(scrollSectionContainer, "Google App Id", getGoogleAppId(context).toString(), { copyGoogleAppId(this) }, emptySet())

        addActionItem(scrollSectionContainer, "Dump JNI", "Logs the content of the JNI table to the console", { dumpJniFromScreen(this) }, emptySet())

        addActionItem(scrollSectionContainer, "Clear Cookies", "Remove all stored cookies from the sdk", { clearCookiesFromScreen(this) }, emptySet())

        // The subtitle is read once, while the screen is built; saving a new code through the
        // dialog does not update this row's text.
        addActionItem(scrollSectionContainer, "Set fake country code", DeveloperSettingsHelper.customCountryCode?.let { "Current fake country code (${DeveloperSettingsHelper.customCountryCode})" } ?: "Not set", { showCountryCodeDialogFromScreen(this) }, emptySet())

        // The test-mode override controls are added between the tools and the simplified API
        // section only while this toggle is on.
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
            // runBlocking holds the constructing thread until retrieve returns, so the row is
            // added with the current value already in its subtitle.
            runBlocking {
                val xifaProvider = DependencyContainer.xifaProvider.value
                val xifa = xifaProvider.retrieve()
                // No selectables are given, so the click passes the row view and an empty string,
                // and launchXifaRefresh gets "" as currentXifa.
                addActionSelectableItem(
                    scrollSectionContainer,
                    "Generate new Xifa",
                    "Xifa: $xifa",
                    { description, currentXifa -> launchXifaRefresh(this@DeveloperSettingsScreen, description, currentXifa) },
                    emptySet(),
                )
            }
        }

        // The container is attached only after all rows have been added to it.
        scrollView.addView(scrollSectionContainer, LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    fun addToolbar(context: Context, isLoomit: Boolean) {
        // The 48dp height is converted with the system display metrics; at a density of 2.75 it
        // becomes 132 px after truncation to Int.
        val toolbarHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            48f,
            Resources.getSystem().displayMetrics,
        ).toInt()

        val toolbar = LoomitToolbar(context).apply {
            setTitle("Developer Settings 🐛")
            if (isLoomit) {
                setBackgroundColor(getColor(context, R.color.com_weldedor_color_loomit_blue))
            } else {
                setBackgroundColor(getColor(context, R.color.com_weldedor_color_x3m_red))
            }
            showNavigationAsArrow()
            // The back arrow detaches this screen from the content frame that showIn added it to,
            // which closes the panel.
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
     * Pre-fills the field with the stored code when one exists. Set hands the text to
     * saveCountryCode and Cancel only dismisses the dialog.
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

        /**
         * addContentView adds the panel on top of the existing content rather than replacing it,
         * so each call stacks another instance.
         */
        fun showIn(activity: Activity, isLoomit: Boolean) {
            val developerSettingsScreen = DeveloperSettingsScreen(activity = activity, isLoomit = isLoomit)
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
            // The value returned by clearCookies is shown as-is in the toast.
            val result = DependencyContainer.clearCookies()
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
            // The result is written to the debugging suite log and also shown as a short toast.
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
            // A screen that is not attached, or whose parent is not a ViewGroup, is left
            // unchanged.
            val parentViewGroup = view.parent as? ViewGroup
            parentViewGroup?.removeView(view)
        }

        private fun openYandexDebugPanelFromActivity(activity: Activity) {
            // Delegates to the file-level function, which reaches the adapter's debug panel
            // through reflection.
            com.weldedor.android.xmediator.core.debuggingsuite.debug.openYandexDebugPanel(activity)
        }

        /**
         * The view argument is not used here; description is the spinner choice from the row.
         */
        private fun openAppHarbrDashboard(view: View, description: String) {
            DeveloperSettingsHelper.openAppHarbrIntegrationDashboard(description)
        }

        private fun dismissDialog(dialog: DialogInterface) {
            dialog.dismiss()
        }

        /**
         * Text that is empty or only whitespace clears the fake code by storing null. Any other
         * text is stored as typed, without trimming, so " us " keeps its spaces. The dialog is
         * dismissed in both cases.
         */
        private fun saveCountryCode(inputField: EditText, dialog: DialogInterface) {
            val countryCode = inputField.text.toString()
            if (!countryCode.isBlank()) {
                DeveloperSettingsHelper.setFakeCountryCode(countryCode)
            } else {
                DeveloperSettingsHelper.setFakeCountryCode(null)
            }
            dialog.dismiss()
        }

        /**
         * When the manifest has no app id, nothing is copied and no toast appears.
         */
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
            try {
                val vmDebug = Class.forName("dalvik.system.VMDebug")
                val method = vmDebug.getDeclaredMethod("dumpReferenceTables")
                method.isAccessible = true
                method.invoke(null)
            } catch (e: Throwable) {
                XMediatorLogger.error(Category.getDebuggingSuite()) { jniDumpErrorMessage(e) }
            }
        }

        /**
         * Regenerates the value and then reads it back, holding the calling thread until both
         * finish. The description parameter is the row view, and its text2 subtitle is rewritten
         * with the new value.
         */
        private fun launchXifaRefresh(view: DeveloperSettingsScreen, description: View, currentXifa: String) {
            runBlocking {
                val xifaProvider = DependencyContainer.xifaProvider.value
                xifaProvider.regenerate()
                val xifa = xifaProvider.retrieve()
                description.findViewById<TextView>(R.id.text2).text = "Xifa: $xifa"
            }
        }
    }
}

/**
 * Shows the three states of DeveloperSettingsHelper.overrideTestMode: null means no override, true
 * forces test mode on and false forces it off. The switch shows whether the value is non-null, and
 * the radio group under it chooses between true and false.
 */
private fun buildOverrideTestModeSection(screen: LinearLayout) {
    val currentOverride = DeveloperSettingsHelper.overrideTestMode
    val isOverrideEnabled = currentOverride != null

    // Create the section container
    val sectionContainer = LinearLayout(screen.context).apply {
        orientation = LinearLayout.VERTICAL
        // toPx converts the dp amounts to pixels for the padding.
        setPadding(8.toPx(), 8.toPx(), 8.toPx(), 8.toPx())
    }

    // Create switch and controls row
    val checkboxRow = LinearLayout(screen.context).apply {
        orientation = LinearLayout.HORIZONTAL

        // Give the row a ripple background
        val typedValue = TypedValue()
        // resolveRefs is true, so resourceId holds the theme's drawable resource for the ripple
        // background.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
        setBackgroundResource(typedValue.resourceId)
    }

    val textLayout = LinearLayout(screen.context).apply {
        orientation = LinearLayout.VERTICAL
        // A width of 0 with weight 1 gives the text column all the width the switch leaves over,
        // which keeps the switch at the end of the row.
        layoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1f
        )
    }

    val titleTextView = TextView(screen.context).apply {
        text = "Override Test Flag"
        setTextAppearance(android.R.style.TextAppearance_Medium)
        setTextColor(
            ContextCompat.getColor(
                context,
                R.color.com_weldedor_color_on_background
            )
        )
    }

    val subtitleTextView = TextView(screen.context).apply {
        text = "Enable to override the test flag. Reopen the app for changes to take effect"
        setTextAppearance(android.R.style.TextAppearance_Small)
        setTextColor(
            ContextCompat.getColor(
                context,
                R.color.com_weldedor_color_on_background
            )
        )
    }

    textLayout.addView(titleTextView)
    textLayout.addView(subtitleTextView)

    // Override selection radiogroup
    val overrideOptionsGroup = RadioGroup(screen.context).apply {
        orientation = RadioGroup.VERTICAL
        setPadding(32.toPx(), 8.toPx(), 8.toPx(), 8.toPx())
        // The options are shown only while an override is stored, matching the switch's starting
        // state.
        visibility = if (isOverrideEnabled) View.VISIBLE else View.GONE
    }

    // Force ON radio button
    val forceOnRadioButton = RadioButton(screen.context).apply {
        text = "Force Test Mode ON"
        setTextColor(ContextCompat.getColor(context, R.color.com_weldedor_color_on_background))
        // The buttons get generated ids because RadioGroup needs ids to keep one choice checked,
        // and the listener below compares against them.
        id = View.generateViewId()
        // With no override stored, both buttons start unchecked.
        isChecked = currentOverride == true
    }

    // Force OFF radio button
    val forceOffRadioButton = RadioButton(screen.context).apply {
        text = "Force Test Mode OFF"
        setTextColor(ContextCompat.getColor(context, R.color.com_weldedor_color_on_background))
        id = View.generateViewId()
        isChecked = currentOverride == false
    }

    overrideOptionsGroup.addView(forceOnRadioButton)
    overrideOptionsGroup.addView(forceOffRadioButton)

    // RadioGroup selection listener
    overrideOptionsGroup.setOnCheckedChangeListener { _, checkedId ->
        when (checkedId) {
            forceOnRadioButton.id -> {
                DeveloperSettingsHelper.setOverrideTestMode(true)
                Toast.makeText(
                    screen.context,
                    "Test flag will be forced ON. Reopen the app for changes to take effect.",
                    Toast.LENGTH_LONG,
                ).show()
            }

            forceOffRadioButton.id -> {
                DeveloperSettingsHelper.setOverrideTestMode(false)
                Toast.makeText(
                    screen.context,
                    "Test flag will be forced OFF. Reopen the app for changes to take effect.",
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }

    // Switch to enable/disable override
    val overrideSwitch = Switch(screen.context).apply {
        // The starting state is set before the listener is attached, so it does not trigger a
        // write or a toast.
        isChecked = isOverrideEnabled
        setOnCheckedChangeListener { _, isChecked ->
            overrideOptionsGroup.visibility = if (isChecked) View.VISIBLE else View.GONE

            if (isChecked) {
                // If enabling override and no radio button is selected, select the first one
                if (overrideOptionsGroup.checkedRadioButtonId == -1) {
                    forceOnRadioButton.isChecked = true
                    DeveloperSettingsHelper.setOverrideTestMode(true)
                    Toast.makeText(
                        context,
                        "Override enabled. Test flag will be forced ON. Reopen the app for changes to take effect.",
                        Toast.LENGTH_LONG,
                    ).show()
                }
            } else {
                // If disabling override, clear the selection and the override
                overrideOptionsGroup.clearCheck()
                // Clearing the check first leaves the group listener with -1, so only this call
                // changes the stored value, back to null.
                DeveloperSettingsHelper.setOverrideTestMode(null)
                Toast.makeText(
                    context,
                    "Override disabled. Using default test flag behavior. Reopen the app for changes to take effect.",
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    checkboxRow.addView(textLayout)
    checkboxRow.addView(overrideSwitch)

    sectionContainer.addView(checkboxRow)

    sectionContainer.addView(overrideOptionsGroup)

    // The section is appended to the layout passed in, at the point in the row order where it is
    // called.
    screen.addView(sectionContainer)
}

/**
 * Section headers use the custom background color and 16dp by 8dp padding to set them apart from
 * rows.
 */
private fun addTitle(screen: LinearLayout, title: String) {
    val titleView = TextView(screen.context).apply {
        setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_background_custom))
        setTextColor(ContextCompat.getColor(context, R.color.com_weldedor_color_on_background))
        setPadding(16.toPx(), 8.toPx(), 16.toPx(), 8.toPx())
        text = title
    }
    screen.addView(titleView)
}

/**
 * Reads the manifest meta-data entry under this key; callers handle a null result.
 */
private fun getGoogleAppId(context: Context) =
    Dependencies.packageManagerService.getAppInfoMetaDataFrom(context, "com.google.android.gms.ads.APPLICATION_ID")

// Calls the Yandex adapter's openDebugPanel through reflection
private fun openYandexDebugPanel(activity: Activity) {
    // getMethod finds only public methods, and the file-level Kotlin function is called as a
    // static method with a null receiver. If the class or method is not present, the exception is
    // not caught here and reaches the click listener.
    Class.forName("com.drabenex.xmediator.mediation.yandex.utils.UtilsKt")
        .getMethod("openDebugPanel", Context::class.java)
        .invoke(null, activity)
}

/**
 * Adapts a no-argument action to the row callback by ignoring the row view and the selection.
 */
private fun addActionItem(
    screen: LinearLayout,
    primaryText: String,
    secondaryText: String,
    onClick: () -> Unit,
    selectables: Set<String>,
) {
    addActionSelectableItem(screen, primaryText, secondaryText, { _, _ -> onClick() }, selectables)
}

/**
 * Inflates one list row without a parent, fills text1 and text2, and appends it to screen. When
 * selectables is not empty, a spinner is shown and the click passes its current choice; otherwise
 * the click passes an empty string.
 */
private fun addActionSelectableItem(
    screen: LinearLayout,
    primaryText: String,
    secondaryText: String,
    onClick: (View, String) -> Unit,
    selectables: Set<String>,
) {
    val itemView = View.inflate(screen.context, R.layout.com_weldedor_simple_list_item, null)
    with(itemView.findViewById<TextView>(R.id.text1)) {
        text = primaryText
        setTextColor(
            ContextCompat.getColor(
                context,
                R.color.com_weldedor_color_on_background
            )
        )
    }
    with(itemView.findViewById<TextView>(R.id.text2)) {
        text = secondaryText
        setTextColor(
            ContextCompat.getColor(
                context,
                R.color.com_weldedor_color_on_background
            )
        )
    }
    // Obtain the selectableItemBackground drawable from the theme
    val typedValue = TypedValue()
    itemView.context.theme.resolveAttribute(
        android.R.attr.selectableItemBackground,
        typedValue,
        true
    )

    // Apply the ripple backgroundResource to the item view
    itemView.setBackgroundResource(typedValue.resourceId)
    // Starts at the first option, the same one the spinner shows at position 0, so a click before
    // any selection still passes a value.
    var selectedItem = selectables.firstOrNull()
    if (selectables.isNotEmpty()) {
        with(itemView.findViewById<Spinner>(R.id.spinner)) {
            visibility = View.VISIBLE
            adapter = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_item,
                selectables.toList()
            )
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    // The adapter list comes from toList on the same set, so a spinner position
                    // maps to the same element here.
                    selectedItem = selectables.elementAt(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }
    // The callback gets the row view itself, which lets launchXifaRefresh rewrite the row's
    // subtitle.
    itemView.setOnClickListener { _ ->
        onClick(itemView, selectedItem.orEmpty())
    }
    screen.addView(itemView)
}

/**
 * Places the text on the system clipboard as plain text and may confirm with a toast.
 */
fun copyToClipboard(context: Context, text: String) {
    val clipboardManager =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clipData = ClipData.newPlainText("Copied Text", text)
    clipboardManager.setPrimaryClip(clipData)

    // Only show a toast on API level 32 and lower
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
        // The toast shows the fixed clip label, not the copied value.
        Toast.makeText(context, "'${"Copied Text"}' copied to clipboard", Toast.LENGTH_SHORT)
            .show()
    }
}
