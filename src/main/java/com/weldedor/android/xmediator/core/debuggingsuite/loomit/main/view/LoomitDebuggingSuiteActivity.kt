/*
 * Runs the main screen of a debugging suite: a menu of buttons that each open another screen, and
 * a banner that shows a forced A/B test group with its mediator icons and a reset button. onCreate
 * checks the SDK, picks a real or a not-initialized view model based on DependencyContainer, binds
 * the views and starts three main-thread collectors. The collectors watch the forced test, the
 * shared RestartBannerStateStore and the loading flag, and each one redraws the banner through
 * showForcedABTestGroup. The reset actions write to the store before calling resetABTest.
 * onDestroy clears the view model and cancels the scope.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view.ABTestActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view.ABTestDialogHelper
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.view.AdQualityActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view.AppInfoActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.domain.GetABTestWithForcedGroupsAction
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.LoomitMainMenuViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerState
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerStateStore
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.view.IntegrationReportActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.TestModeConfigActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class LoomitDebuggingSuiteActivity : Activity() {

    /**
     * Stays null when onCreate returns early after the SDK check, which is why onStart and
     * onDestroy reach it only through safe calls.
     */
    private var viewModel: LoomitMainMenuContract? = null
    /**
     * Created on Dispatchers.Main in onCreate, so collectors and reset calls touch views on the
     * main thread. It is cancelled in onDestroy, and that also stops every collector.
     */
    private var coroutineScope: CoroutineScope? = null
    /**
     * Latest value collected from the view model. Null means no group is forced, and
     * showForcedABTestGroup then either hides the banner or shows the restart-to-original message.
     */
    private var forcedAbTest: ForcedABTestUI? = null
    /**
     * setupViews binds this view and the three after it. showForcedABTestGroup does nothing while
     * any of them is still null.
     */
    private var selectedPartnerContainer: View? = null
    private var forcedMessageText: TextView? = null
    private var forcedGroupText: TextView? = null
    private var resetButton: Button? = null
    private var mediatorIconsContainer: LinearLayout? = null

    // Visibility restored on the selected partner container once loading ends
    private var selectedPartnerVisibility: Int = View.GONE

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity, such as
         * an application context.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.DebuggingSuite) { "Creating DebuggingSuiteActivity..." }
            val intent = android.content.Intent(context, LoomitDebuggingSuiteActivity::class.java)
            intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_close, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the close item is handled here; it ends this screen. Any other item goes to the
        // default handling.
        return if (item.itemId == R.id.action_close) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the check returns false, onCreate stops here. No layout, scope or view model is set
        // up, and every later use of them goes through a null-safe call.
        if (!checkSdkInitializedOrFinish()) return
        setContentView(R.layout.com_weldedor_layout_activity_debugging_suite_loomit)
        configureActionBar(R.string.com_weldedor_string_title_debugging_suite, true, true)

        coroutineScope = CoroutineScope(Dispatchers.Main)

        // Both real actions share one abTestService. Without a container, the not-initialized
        // contract is used in its place.
        viewModel = if (DependencyContainer.isInitialized()) {
            val abTestService = DependencyContainer.abTestService
            LoomitMainMenuViewModel(
                GetABTestWithForcedGroupsAction(abTestService),
                ResetABTestGroup(abTestService)
            )
        } else {
            LoomitMainMenuNotInitialized()
        }

        // Views must be bound before the collectors start, or their first emissions would redraw
        // nothing.
        setupViews()

        coroutineScope?.launch {
            viewModel?.forcedAbTest?.collect {
                forcedAbTest = it
                showForcedABTestGroup()
            }
        }

        // Redraws when only the banner state changes. For example, confirmResetAbTest sets
        // AFTER_RESET before the forced test becomes null, so the yellow restart banner shows as
        // soon as the forced test is gone.
        coroutineScope?.launch {
            RestartBannerStateStore.state.collect {
                showForcedABTestGroup()
            }
        }

        coroutineScope?.launch {
            // While loading, the container is hidden. When loading ends, the banner is redrawn
            // from the current forced test and store state.
            viewModel?.isLoading?.collect { isLoading ->
                showLoadingIndicator(isLoading)
                if (!isLoading) {
                    showForcedABTestGroup()
                }
            }
        }
    }

    override fun onDestroy() {
        // The view model is cleared before the scope is cancelled.
        viewModel?.onCleared()
        coroutineScope?.cancel()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including the return from a screen launched here that had stopped
        // this one.
        viewModel?.onResume()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun setupViews() {
        selectedPartnerContainer = findViewById(R.id.containerSelectedPartner)
        // This text is looked up inside the selected-partner container. The other views are looked
        // up across the whole layout.
        forcedMessageText = selectedPartnerContainer?.findViewById(R.id.ab_test_force_message)
        forcedGroupText = findViewById(R.id.forcedGroup)
        resetButton = findViewById(R.id.buttonResetABTest)
        mediatorIconsContainer = findViewById(R.id.mediatorIconsContainer)

        findViewById<View>(R.id.buttonAppInfo).setOnClickListener(::onAppInfoClicked)
        findViewById<View>(R.id.buttonIntegrationReport).setOnClickListener(::onIntegrationReportClicked)
        findViewById<View>(R.id.buttonABTesting).setOnClickListener(::onAbTestingClicked)

        // The event viewer button is made visible and clickable only when this toggle is on.
        // Otherwise it keeps the visibility the layout gives it.
        if (XMediatorToggles.isDebuggingSuiteEventViewerEnabled) {
            findViewById<View>(R.id.buttonEventViewer).apply {
                visibility = View.VISIBLE
                setOnClickListener(::onEventViewerClicked)
            }
        }

        findViewById<View>(R.id.buttonPrivacySettings).apply {
            visibility = View.VISIBLE
            setOnClickListener(::onPrivacySettingsClicked)
        }

        findViewById<View>(R.id.buttonAdQuality).apply {
            visibility = View.VISIBLE
            setOnClickListener(::onAdQualityClicked)
        }

        findViewById<View>(R.id.buttonTestModeConfig).apply {
            visibility = View.VISIBLE
            setOnClickListener(::onTestModeConfigClicked)
        }

        setupDeveloperSettings()
    }

    /**
     * The container is forced to GONE during loading and then set back to
     * selectedPartnerVisibility. Example: if the last render set VISIBLE, loading true hides the
     * container and loading false shows it again. If the last render set GONE, it stays hidden.
     */
    private fun showLoadingIndicator(isLoading: Boolean) {
        findViewById<ProgressBar>(R.id.progressBarLoading).visibility =
            if (isLoading) View.VISIBLE else View.GONE
        if (isLoading) {
            selectedPartnerContainer?.visibility = View.GONE
        } else {
            selectedPartnerContainer?.visibility = selectedPartnerVisibility
        }
    }

    private fun onAppInfoClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        AppInfoActivity.launch(this, true)
    }

    private fun onIntegrationReportClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        IntegrationReportActivity.launch(this)
    }

    private fun onTestModeConfigClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        TestModeConfigActivity.launch(this)
    }

    private fun onAbTestingClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        ABTestActivity.launch(this)
    }

    private fun onEventViewerClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        EventViewerActivity.launch(this, true)
    }

    private fun onPrivacySettingsClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        PrivacySettingsActivity.launch(this, true)
    }

    private fun onAdQualityClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        AdQualityActivity.launch(this, true)
    }

    private fun setupDeveloperSettings() {
        // With the toggle off, the developer settings text keeps its layout state and gets no
        // click listener.
        if (!XMediatorToggles.debuggingSuiteDeveloperSettings) return

        val developerSettingsText = findViewById<TextView>(R.id.developerSettingsText)
        developerSettingsText.visibility = View.VISIBLE

        val countryCode = DeveloperSettingsHelper.customCountryCode
        // The country label and accent color are applied only when a custom country code is set.
        // Otherwise the layout's own text stays.
        if (countryCode != null) {
            developerSettingsText.text = getString(R.string.developer_settings_label_country, countryCode)
            developerSettingsText.setTextColor(resources.getColor(R.color.com_weldedor_color_accent))
        }

        developerSettingsText.setOnClickListener(::onDeveloperSettingsClicked)
    }

    private fun onDeveloperSettingsClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        DeveloperSettingsScreen.showIn(this, true)
    }

    private fun showForcedABTestGroup() {
        // Reads the store's current value directly, so every caller sees the same state whichever
        // flow triggered the redraw.
        val bannerState = RestartBannerStateStore.state.value
        // Copies the mutable fields into locals so the null checks below smart-cast them.
        val localForcedAbTest = forcedAbTest
        val localSelectedPartnerContainer = selectedPartnerContainer
        val localForcedMessageText = forcedMessageText
        val localForcedGroupText = forcedGroupText
        val localResetButton = resetButton
        val localMediatorIconsContainer = mediatorIconsContainer

        if (localSelectedPartnerContainer == null) return
        // The selected-partner view in the layout has to be a LinearLayout for this cast to
        // succeed.
        val selectedPartnerLayout = localSelectedPartnerContainer as LinearLayout

        if (localForcedMessageText == null || localForcedGroupText == null ||
            localResetButton == null || localMediatorIconsContainer == null
        ) return

        // No forced test with AFTER_RESET shows the yellow restart-to-original banner with no
        // group, icons or reset button. No forced test with any other state hides the banner. A
        // forced test is drawn by renderForcedABTestGroup.
        if (localForcedAbTest == null) {
            if (bannerState == RestartBannerState.AFTER_RESET) {
                selectedPartnerLayout.setBackgroundResource(R.drawable.com_weldedor_drawable_container_selected_partner_yellow)
                localForcedMessageText.setText(R.string.com_weldedor_string_ab_testing_banner_restart_to_original)
                localForcedGroupText.visibility = View.GONE
                localMediatorIconsContainer.removeAllViews()
                localResetButton.visibility = View.GONE
                selectedPartnerLayout.visibility = View.VISIBLE
                // Records the visibility so that the end of a later loading phase restores it.
                selectedPartnerVisibility = View.VISIBLE
            } else {
                selectedPartnerLayout.visibility = View.GONE
                // Records GONE so that the end of loading keeps the banner hidden.
                selectedPartnerVisibility = View.GONE
            }
        } else {
            renderForcedABTestGroup(
                localMediatorIconsContainer,
                localForcedMessageText,
                localForcedGroupText,
                localResetButton,
                selectedPartnerLayout,
                localForcedAbTest,
                bannerState
            )
        }
    }

    private fun renderForcedABTestGroup(
        mediatorIconsContainer: LinearLayout,
        forcedMessageText: TextView,
        forcedGroupText: TextView,
        resetButton: Button,
        selectedPartnerContainer: View,
        forcedAbTest: ForcedABTestUI,
        bannerState: RestartBannerState?
    ) {
        // The upper-cased group name is used both in the group label and in the undo button text.
        val group = forcedAbTest.group.uppercase()

        // Only AFTER_FORCE_SET changes the message, background and button text. In any other state
        // these three views are not touched here and keep whatever they last showed.
        if (bannerState == RestartBannerState.AFTER_FORCE_SET) {
            forcedMessageText.setText(R.string.com_weldedor_string_ab_testing_banner_restart_to_force)
            selectedPartnerContainer.setBackgroundResource(R.drawable.com_weldedor_drawable_container_selected_partner_yellow)
            resetButton.text = getString(R.string.com_weldedor_string_ab_testing_undo_force_group, group)
        }
        // The listener is replaced on each render, so it always captures the forced test drawn
        // last.
        resetButton.setOnClickListener { onResetAbTestClicked(forcedAbTest, it) }
        resetButton.visibility = View.VISIBLE
        forcedGroupText.text = group
        forcedGroupText.visibility = View.VISIBLE

        // Each resourceName is passed to setImageResource as a drawable id.
        val mediatorResIds = forcedAbTest.mediators.map { it.resourceName }
        val density = resources.displayMetrics.density
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Size depends on density and orientation. Example: at density 2.0 in portrait an icon is
        // 80 px square, in landscape 48 px. The margin is 16 px in both.
        val iconSizePx = ((if (isLandscape) 24 else 40) * density).toInt()
        val iconMarginPx = (8 * density).toInt()
        // This render runs on every emission of three flows, so old icons are removed first to
        // avoid duplicates.
        mediatorIconsContainer.removeAllViews()
        mediatorResIds.forEachIndexed { index, iconResId ->
            val iconView = ImageView(this).apply {
                setImageResource(iconResId)
                layoutParams = LinearLayout.LayoutParams(iconSizePx, iconSizePx).apply {
                    // The first icon gets no start margin, so spacing appears only between icons.
                    if (index > 0) marginStart = iconMarginPx
                }
            }
            mediatorIconsContainer.addView(iconView)
        }
        selectedPartnerContainer.visibility = View.VISIBLE
        selectedPartnerVisibility = View.VISIBLE
    }

    private fun onResetAbTestClicked(forcedAbTest: ForcedABTestUI, @Suppress("UNUSED_PARAMETER") view: View) {
        showResetABTestDialog(forcedAbTest)
    }

    private fun showResetABTestDialog(forcedAbTest: ForcedABTestUI) {
        // Right after a group is forced (AFTER_FORCE_SET), reset undoes it at once with no dialog
        // and clears the store. In any other state the user must confirm in a dialog first.
        if (RestartBannerStateStore.state.value == RestartBannerState.AFTER_FORCE_SET) {
            RestartBannerStateStore.clear()
            coroutineScope?.launch {
                viewModel?.resetABTest(forcedAbTest.abTestId)
            }
        } else {
            ABTestDialogHelper.showResetGroupDialog(this) {
                confirmResetAbTest(forcedAbTest)
            }
        }
    }

    private fun confirmResetAbTest(forcedAbTest: ForcedABTestUI) {
        // The state is set to AFTER_RESET before the reset runs. When the forced test then turns
        // null, the banner shows the restart-to-original message instead of disappearing.
        RestartBannerStateStore.setState(RestartBannerState.AFTER_RESET)
        coroutineScope?.launch {
            viewModel?.resetABTest(forcedAbTest.abTestId)
        }
    }

}
