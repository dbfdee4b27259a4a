/*
 * Shows an integration report screen listing each mediation as a tab, with that mediation's
 * networks, SDK and adapter versions, and a button that opens its debugger. onCreate binds the
 * views, picks a view model and starts two collectors: one drives the loading, content and error
 * visibility from the initialization status, and the other rebuilds the tab row whenever the
 * mediation list changes. Tapping a tab looks the mediation up again by name in the view model and
 * refreshes the list adapter, the version labels and the debugger button. All view work runs on
 * the main-thread scope created in onCreate and cancelled in onDestroy.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetMediationsInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.LoomitIntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.LoomitIntegrationReportNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.LoomitIntegrationReportViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.MediationInfoUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.presentation.adapter.IntegrationReportAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorDebugger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

public class IntegrationReportActivity : Activity() {

    /**
     * Assigned in onCreate only after the SDK check passes. While it is null, every ?. use,
     * including the calls in onDestroy, does nothing.
     */
    private var viewModel: LoomitIntegrationReportContract? = null
    /**
     * Owns both collectors started in onCreate. Cancelling it in onDestroy stops them from
     * touching views after the activity is gone.
     */
    private var scope: CoroutineScope? = null
    /**
     * These view references stay null if onCreate returns early, so the ?. calls elsewhere become
     * no-ops instead of failing.
     */
    private var adapter: IntegrationReportAdapter? = null
    private var loadingSpinner: ProgressBar? = null
    private var mainContent: LinearLayout? = null
    private var debuggerButton: Button? = null
    private var errorText: TextView? = null
    private var sdkInfoContainer: RelativeLayout? = null
    private var missingAdapterText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Check if SDK is initialized - if not, finish activity
        if (!checkSdkInitializedOrFinish()) return

        setContentView(com.drabenex.xmediator.core.R.layout.com_weldedor_layout_activity_integration_report_loomit)

        configureActionBar(com.drabenex.xmediator.core.R.string.com_weldedor_string_integration_report_label, true)
        // The scope is built from the app dispatchers. Since the collectors touch views, this
        // context has to dispatch on the main thread.
        // Immediate: both collectors take the view model's first (empty) values here, before its
        // loads run on the main queue, so the status it then emits shows the loaded list.
        scope = CoroutineScope(Dispatchers.Main.immediate)
        // The real view model, built from the container's services, is used only when the
        // container reports the SDK as initialized. Otherwise the not-initialized implementation
        // of the same contract is used, so the collectors below still have flows to observe.
        viewModel = if (DependencyContainer.isSdkInitialized()) {
            LoomitIntegrationReportViewModel(
                GetMediationsInfo(DependencyContainer.mediationService, DependencyContainer.networkRepository),
                GetInitializationStatus(DependencyContainer.debuggingSuiteRepository)
            )
        } else {
            LoomitIntegrationReportNotInitialized()
        }

        val recyclerView: RecyclerView = findViewById(com.drabenex.xmediator.core.R.id.recyclerView)
        adapter = IntegrationReportAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // These lookups must come before the launches below. On an immediate dispatcher a
        // collector can handle its first value inside launch, and that handler reads these fields.
        loadingSpinner = findViewById(com.drabenex.xmediator.core.R.id.loadingSpinner)
        mainContent = findViewById(com.drabenex.xmediator.core.R.id.mainContent)
        debuggerButton = findViewById(com.drabenex.xmediator.core.R.id.fabDebugger)
        errorText = findViewById(com.drabenex.xmediator.core.R.id.tvErrorInitialization)
        sdkInfoContainer = findViewById(com.drabenex.xmediator.core.R.id.sdkInfoContainer)
        missingAdapterText = findViewById(com.drabenex.xmediator.core.R.id.tvMissingAdapter)

        // Each collect suspends the coroutine it runs in, so the two streams get separate
        // launches. A second collect in the same coroutine would not start until the first one
        // finished.
        scope?.launch {
            viewModel?.initializationStatus?.collect { status ->
                XMediatorLogger.debug(Category.debuggingSuite) { "loading initializationStatus" }
                onInitializationStatusChanged(status)
            }
        }

        scope?.launch {
            viewModel?.mediationInfo?.collect { mediationsInfo ->
                XMediatorLogger.debug(Category.debuggingSuite) { "loading viewmodel mediators" }
                showMediationTabs(mediationsInfo)
            }
        }

    }

    /**
     * Rebuilds the whole tab row on every emission. Clearing the old buttons first keeps repeated
     * emissions from stacking duplicate tabs.
     */
    private fun showMediationTabs(mediationsInfo: List<MediationInfoUI>) {
        val tabLayout = findViewById<LinearLayout>(com.drabenex.xmediator.core.R.id.tabContainer)
        tabLayout.removeAllViews()
        tabLayout.setBackgroundColor(ContextCompat.getColor(this, com.drabenex.xmediator.core.R.color.tab_background_color))

        // The state sets are matched in order. A selected button gets the first color, and
        // -state_selected matches any button that is not selected.
        val tabTextColors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(-android.R.attr.state_selected)),
            intArrayOf(
                ContextCompat.getColor(this, com.drabenex.xmediator.core.R.color.tab_selected_tint),
                ContextCompat.getColor(this, com.drabenex.xmediator.core.R.color.tab_unselected_tint)
            )
        )
        mediationsInfo.forEachIndexed { index, mediationInfo ->
            val tabButton = Button(this).apply {
                text = mediationInfo.name
                // A width of 0 with weight 1 splits the row evenly: with three mediations, each
                // tab gets a third of the container width.
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1f
                )
                
                background = ContextCompat.getDrawable(context, com.drabenex.xmediator.core.R.drawable.com_weldedor_tab_selector)
                setTextColor(tabTextColors)
                textSize = 12f
                isAllCaps = false
                gravity = android.view.Gravity.CENTER
                setPadding(0, 0, 0, 0)
                // Removing the state animator and elevation drops the default raised Button look,
                // so the tabs sit flat on the row background.
                stateListAnimator = null
                elevation = 0f

                val iconRes = mediationInfo.icon?.let { ContextCompat.getDrawable(context, it.resourceName)}
                val iconSize = resources.getDimensionPixelSize(com.drabenex.xmediator.core.R.dimen.tab_icon_size)
                val topMargin = resources.getDimensionPixelSize(com.drabenex.xmediator.core.R.dimen.tab_icon_top_margin)
                val finalDrawable = iconRes?.let {
                    // mutate on the wrapped copy keeps bound changes off state that other users of
                    // the same drawable resource share. setBounds is required because
                    // setCompoundDrawables, unlike its intrinsic-bounds variant, draws with the
                    // drawable's existing bounds. For example, an icon size of 24px and a margin
                    // of 4px give bounds (0, 4, 24, 28).
                    DrawableCompat.wrap(it).mutate().apply {
                        setBounds(0, topMargin, iconSize, iconSize + topMargin)
                    }
                }
                setCompoundDrawables(null, finalDrawable, null, null)
                compoundDrawablePadding = resources.getDimensionPixelSize(com.drabenex.xmediator.core.R.dimen.tab_icon_padding)

                // Gives the first tab its selected color right away. The programmatic click at the
                // end of this method then selects it again and loads its content.
                isSelected = index == 0

                // Every child of the row was added by this method, so the cast to Button holds.
                // All tabs are cleared first, so exactly one ends up selected.
                setOnClickListener {
                    for (i in 0 until tabLayout.childCount) {
                        (tabLayout.getChildAt(i) as Button).isSelected = false
                    }
                    it.isSelected = true

                    // This local shadows the method's list parameter. From here on, mediationsInfo
                    // is the single mediation looked up by name, not the list being iterated.
                    val mediationsInfo = viewModel?.getMediationInfo(mediationInfo.name)

                    // A name the view model no longer resolves switches the screen to the error
                    // state and leaves the list and labels untouched.
                    if (mediationsInfo == null) {
                        showErrorState()
                    } else {
                        adapter?.updateData(mediationsInfo.networks)

                        sdkInfoContainer?.visibility = View.VISIBLE

                        // With the adapter missing, the version block is hidden and replaced by a
                        // message naming the mediation, e.g. "Missing MAX adapter" for a tab named
                        // MAX.
                        if (mediationsInfo.missingAdapter) {
                            sdkInfoContainer?.visibility = View.GONE
                            missingAdapterText?.visibility = View.VISIBLE
                            missingAdapterText?.text = "Missing ${mediationsInfo.name} adapter"
                        } else {
                            sdkInfoContainer?.visibility = View.VISIBLE
                            missingAdapterText?.visibility = View.GONE

                            val sdkVersionText = this@IntegrationReportActivity.findViewById<TextView>(com.drabenex.xmediator.core.R.id.tvMediationSdkVersion)
                            // A null or empty version hides its label, so no blank line is left in
                            // the info block.
                            if (mediationsInfo.sdkVersion.isNullOrEmpty()) {
                                sdkVersionText.visibility = View.GONE
                            } else {
                                sdkVersionText.visibility = View.VISIBLE
                                sdkVersionText.text = mediationsInfo.sdkVersion
                            }

                            val adapterVersionText = this@IntegrationReportActivity.findViewById<TextView>(com.drabenex.xmediator.core.R.id.tvMediationAdapterVersion)
                            // For the X3M debugger, the adapter version label is hidden whatever
                            // its value.
                            if (mediationsInfo.debugger == MediatorDebugger.X3M) {
                                adapterVersionText.visibility = View.GONE
                            } else {
                                if (mediationsInfo.adapterVersion.isNullOrEmpty()) {
                                    adapterVersionText.visibility = View.GONE
                                } else {
                                    adapterVersionText.visibility = View.VISIBLE
                                    adapterVersionText.text = mediationsInfo.adapterVersion
                                }
                            }
                        }

                        showMediationDetails(mediationsInfo)
                    }
                }
            }
            tabLayout.addView(tabButton)
        }

        // Clicking the first tab programmatically runs the same listener path as a user tap, so
        // the initial content matches a manual selection. An empty list leaves no tab and shows
        // the error state instead.
        if (tabLayout.childCount > 0) {
            (tabLayout.getChildAt(0) as Button).performClick()
        } else {
            showErrorState()
        }
    }

    private fun showMediationDetails(mediationsInfo: MediationInfoUI) {
        updateDebuggerButton(mediationsInfo)
    }

    /**
     * Runs after every tab selection. It sets the click listener again each time, so the button
     * always opens the debugger of the mediation selected most recently.
     */
    private fun updateDebuggerButton(mediationsInfo: MediationInfoUI) {
        // The button stays visible but disabled when the adapter is missing, as long as a debugger
        // is set.
        debuggerButton?.isEnabled = !mediationsInfo.missingAdapter
        debuggerButton?.isAllCaps = false
        debuggerButton?.setTextColor(ContextCompat.getColor(this, com.drabenex.xmediator.core.R.color.fab_text_color_new))

        val iconRes = mediationsInfo.icon?.let { ContextCompat.getDrawable(this, it.resourceName) }
        val iconSize = resources.getDimensionPixelSize(com.drabenex.xmediator.core.R.dimen.fab_drawable_icon_size)
        val finalDrawable = iconRes?.let {
            DrawableCompat.wrap(it).mutate().apply {
                // The icon sits left of the text at its full size with no offset, unlike the tab
                // icons, which are pushed down by a top margin.
                setBounds(0, 0, iconSize, iconSize)
            }
        }

        debuggerButton?.setCompoundDrawables(finalDrawable, null, null, null)
        debuggerButton?.compoundDrawablePadding = resources.getDimensionPixelSize(com.drabenex.xmediator.core.R.dimen.fab_drawable_padding)

        // Visibility here depends only on whether a debugger is set. The status handler below also
        // sets the button's visibility, so the last of the two to run decides what is shown.
        if (mediationsInfo.debugger == null) {
            debuggerButton?.visibility = View.GONE
        } else {
            debuggerButton?.visibility = View.VISIBLE
            debuggerButton?.setOnClickListener {
                when(mediationsInfo.debugger) {
                    MediatorDebugger.ADMOB -> DeveloperSettingsHelper.openGoogleAdInspector(this)
                    MediatorDebugger.MAX -> DeveloperSettingsHelper.openMaxMediationDebugger(this)
                    MediatorDebugger.LEVELPLAY -> DeveloperSettingsHelper.openLevelPlayTestSuite(this)
                    MediatorDebugger.FAIRBID -> DeveloperSettingsHelper.openFairbidTestSuite(this)
                    MediatorDebugger.X3M -> DebuggingSuiteActivity.launch(this)
                }
            }
        }
    }

    /**
     * Any status other than Succeeded or Failed is treated as still loading: only the spinner is
     * shown.
     */
    private fun onInitializationStatusChanged(status: InitializationStatus) {
        XMediatorLogger.debug(Category.debuggingSuite) { "loading initializationStatus: $status" }

        if (status == InitializationStatus.Succeeded) {
            mainContent?.visibility = View.VISIBLE
            debuggerButton?.visibility = View.VISIBLE
            loadingSpinner?.visibility = View.GONE
            errorText?.visibility = View.GONE
        } else if (status == InitializationStatus.Failed) {
            showErrorState()
        } else {
            loadingSpinner?.visibility = View.VISIBLE
            mainContent?.visibility = View.GONE
            debuggerButton?.visibility = View.GONE
            errorText?.visibility = View.GONE
        }
    }

    /**
     * Shared by three paths: a Failed status, an empty mediation list and a failed lookup by name.
     * It hides the debugger button along with the content.
     */
    private fun showErrorState() {
        loadingSpinner?.visibility = View.GONE
        mainContent?.visibility = View.GONE
        debuggerButton?.visibility = View.GONE
        errorText?.visibility = View.VISIBLE
    }
    /**
     * The scope is cancelled before the view model is cleared, so no collector runs against a
     * cleared view model.
     */
    override fun onDestroy() {
        scope?.cancel()
        viewModel?.onCleared()
        super.onDestroy()
    }

    public companion object {
        /**
         * Builds an explicit Intent for this activity from whatever context the caller passes in.
         */
        public fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating IntegrationReportActivity..." }
            context.startActivity(Intent(context, IntegrationReportActivity::class.java))
        }
    }
}
