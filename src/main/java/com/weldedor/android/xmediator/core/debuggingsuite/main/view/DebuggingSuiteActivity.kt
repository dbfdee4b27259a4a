/*
 * Shows the debugging suite's main menu and routes each button to a separate tool screen, a dialog
 * or a developer settings view. onCreate must set the layout first, because setupButtons and both
 * collectors look views up by id. It then picks a view model based on whether DependencyContainer
 * is initialized. Two coroutines on the main dispatcher collect the view model's selected network
 * and testing tools values and show or hide views as each value arrives. onDestroy tears the view
 * model and the scope down in that order.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.view.InAppNetworkTestingActivity
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view.AppInfoActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuContract
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.MainMenuViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view.TestingToolsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.view.IntegrationReportActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class DebuggingSuiteActivity : Activity() {

    /**
     * Assigned only when onCreate gets past the SDK check. Read by confirmStopTest, which is
     * reachable only from the stop dialog after this is set.
     */
    internal lateinit var viewModel: MainMenuContract
    /**
     * Bound to Dispatchers.Main so the collectors can touch views directly. Cancelled in
     * onDestroy, which stops both collectors.
     */
    lateinit var mainScope: CoroutineScope

    companion object {
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating DebuggingSuiteActivity..." }
            val intent = Intent(context, DebuggingSuiteActivity::class.java)
            // Lets callers start this screen from any Context, including one that is not an
            // Activity and has no task of its own.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        /**
         * These handlers are wired to views in setupButtons and showStopTestDialog. Each one
         * receives the activity explicitly and forwards to another screen or to the view model.
         */
        private fun closeActivity(activity: DebuggingSuiteActivity, view: View) {
            activity.finish()
        }

        private fun openAppInfo(activity: DebuggingSuiteActivity, view: View) {
            AppInfoActivity.launch(activity, false)
        }

        private fun openIntegrationReport(activity: DebuggingSuiteActivity, view: View) {
            IntegrationReportActivity.launch(activity)
        }

        private fun openInAppTesting(activity: DebuggingSuiteActivity, view: View) {
            InAppNetworkTestingActivity.launch(activity)
        }

        private fun onFinishTestButton(activity: DebuggingSuiteActivity, view: View) {
            // Pressing the finish button only opens a confirmation. The test is stopped only
            // through confirmStopTest, when the positive button is chosen.
            activity.showStopTestDialog()
        }

        private fun openEventViewer(activity: DebuggingSuiteActivity, view: View) {
            EventViewerActivity.launch(activity, false)
        }

        private fun openPrivacySettings(activity: DebuggingSuiteActivity, view: View) {
            PrivacySettingsActivity.launch(activity, false)
        }

        private fun openDeveloperSettings(activity: DebuggingSuiteActivity, view: View) {
            DeveloperSettingsScreen.showIn(activity, false)
        }

        private fun confirmStopTest(activity: DebuggingSuiteActivity, di: DialogInterface, which: Int) {
            activity.viewModel.onFinishTestClicked()
        }

        /**
         * Cancel needs no further action here, because an AlertDialog dismisses itself when one of
         * its buttons is clicked.
         */
        private fun dismissDialog(di: DialogInterface, which: Int) {

        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the check fails, onCreate stops here. viewModel and mainScope stay unassigned,
        // which is why onDestroy guards each lateinit field.
        if (!checkSdkInitializedOrFinish()) return

        setContentView(R.layout.com_weldedor_layout_activity_debugging_suite)
        actionBar?.hide()

        mainScope = CoroutineScope(Dispatchers.Main)
        // Without an initialized container, MainMenuNotInitialized stands in, so the collectors
        // below still have something to observe.
        viewModel = if (DependencyContainer.isInitialized()) {
            MainMenuViewModel(
                getSelectedNetwork = DependencyContainer.getSelectedNetwork,
                getAvailableTools = GetAvailableTools(DependencyContainer.testingToolsService),
                clearSelectedNetwork = ClearSelectedNetwork(DependencyContainer.selectedNetworkRepository)
            )
        } else {
            MainMenuNotInitialized()
        }

        // Listeners are attached synchronously, before the launched collectors run and adjust
        // visibility on later main-thread dispatches.
        setupButtons()

        mainScope.launch {
            // The toggle is re-read on every emission. For example, with the toggle on and a null
            // network, the in-app button is shown but the partner container is hidden. With the
            // toggle off, both are hidden whatever the network is.
            viewModel.selectedNetwork.collect { selectedNetwork ->
                if (XMediatorToggles.liveTestingEnabled) {
                    findViewById<View>(R.id.buttonInAppTesting).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.buttonInAppTesting).visibility = View.GONE
                }
                if (selectedNetwork != null && XMediatorToggles.liveTestingEnabled) {
                    findViewById<TextView>(R.id.containerSelectedPartnerPartnerName).text = selectedNetwork
                    findViewById<View>(R.id.containerSelectedPartner).visibility = View.VISIBLE
                    // The partner logo is resolved from the same name string that is shown as the
                    // partner label.
                    findViewById<RemoteImageView>(R.id.networkImage).setNetworkImageUrlByName(selectedNetwork)
                } else {
                    findViewById<View>(R.id.containerSelectedPartner).visibility = View.GONE
                }
            }
        }

        mainScope.launch {
            // The click listener is attached only on a true emission. A later false hides the
            // button but leaves that listener in place.
            viewModel.showTestingTools.collect { showTestingTools ->
                findViewById<View>(R.id.buttonTestingTools).apply {
                    if (showTestingTools) {
                        visibility = View.VISIBLE
                        setOnClickListener { TestingToolsActivity.launch(this@DebuggingSuiteActivity) }
                    } else {
                        visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Runs before the scope is cancelled, so the view model is cleared while the collectors
        // are still attached. If onCreate returned early, viewModel and mainScope were never
        // assigned, so each lateinit field is checked before it is read.
        if (::viewModel.isInitialized) viewModel.onCleared()
        if (::mainScope.isInitialized) mainScope.cancel()
        super.onDestroy()
    }

    /**
     * Must run after setContentView, since every lookup here expects the views to exist in the
     * inflated layout.
     */
    fun setupButtons() {
        findViewById<View>(R.id.iconToolbarClose).setOnClickListener { closeActivity(this, it) }
        findViewById<View>(R.id.buttonAppInfo).setOnClickListener { openAppInfo(this, it) }
        findViewById<View>(R.id.buttonIntegrationReport).setOnClickListener { openIntegrationReport(this, it) }
        findViewById<View>(R.id.buttonInAppTesting).setOnClickListener { openInAppTesting(this, it) }
        findViewById<View>(R.id.buttonFinishTest).setOnClickListener { onFinishTestButton(this, it) }
        // Makes the same visibility decision as the selected network collector, so these views
        // start hidden before the first emission arrives.
        if (!XMediatorToggles.liveTestingEnabled) {
            findViewById<View>(R.id.buttonInAppTesting).visibility = View.GONE
            findViewById<View>(R.id.containerSelectedPartner).visibility = View.GONE
        }
        // When the toggle is off, the event viewer button keeps whatever visibility the layout
        // gives it and gets no listener.
        if (XMediatorToggles.isDebuggingSuiteEventViewerEnabled) {
            findViewById<View>(R.id.buttonEventViewer).apply {
                visibility = View.VISIBLE
                setOnClickListener { openEventViewer(this@DebuggingSuiteActivity, it) }
            }
        }
        findViewById<View>(R.id.buttonPrivacySettings).apply {
            visibility = View.VISIBLE
            setOnClickListener { openPrivacySettings(this@DebuggingSuiteActivity, it) }
        }

        addDeveloperSettingsButton()
    }

    fun addDeveloperSettingsButton() {
        // With the toggle off, no view is created and the layout is left unchanged.
        if (!XMediatorToggles.debuggingSuiteDeveloperSettings) return

        val button = TextView(this).apply {
            text = "Developer settings"
            setTextColor(ContextCompat.getColor(this@DebuggingSuiteActivity, R.color.com_weldedor_color_on_background))
            setOnClickListener { openDeveloperSettings(this@DebuggingSuiteActivity, it) }
            // Converts 8dp to pixels using the system display metrics. At density 2.0 this gives
            // 16 px, and toInt truncates any fraction.
            val padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8f,
                Resources.getSystem().displayMetrics
            ).toInt()
            // On API 35 and above, the bottom padding is six times the other sides. For example,
            // 16 px becomes 96 px at the bottom. On older versions all four sides stay equal.
            setPadding(padding, padding, padding, padding * (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) 6 else 1))
        }

        // addContentView layers the button over the existing content instead of inserting it into
        // the inflated layout. Because of this, FrameLayout params with gravity control where it
        // sits.
        addContentView(
            button,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
        )
    }

    /**
     * The positive button forwards to confirmStopTest, which calls the view model's finish test
     * action. The negative button does nothing beyond closing the dialog.
     */
    fun showStopTestDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_stop_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_stop_test) { di, which -> confirmStopTest(this, di, which) }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { di, which -> dismissDialog(di, which) }
            .show()
    }
}
