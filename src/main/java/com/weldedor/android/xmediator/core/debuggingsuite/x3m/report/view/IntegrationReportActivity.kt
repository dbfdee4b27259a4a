/*
 * Shows a report of which ad network adapters the SDK found and which are missing, with a menu
 * action to share that report as JSON. The activity first checks that the SDK is initialized, then
 * builds an IntegrationReportContract and collects two of its streams on a coroutine scope using
 * the main dispatcher. One stream carries the data to share, and the other carries a NetworkInfo
 * state that is drawn either as an error message or as rows of adapter views. Tapping the share
 * menu item calls onShareClicked on the contract, and the share collector answers whatever that
 * stream then emits. onDestroy cancels the scope before clearing the contract.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action.GetNetworksInfo
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.IntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.X3MIntegrationReportNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation.X3MIntegrationReportViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class IntegrationReportActivity : Activity() {

    /**
     * Stays null when onCreate returns early after the init check, so every use goes through safe
     * calls and onDestroy then does nothing.
     */
    private var scope: CoroutineScope? = null

    /**
     * Nullable for the same reason as scope: it is only assigned after the init check and the
     * layout are done.
     */
    private var contract: IntegrationReportContract? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When this returns false, onCreate stops before the scope, layout and contract exist, and
        // both fields stay null.
        if (!checkSdkInitializedOrFinish()) {
            return
        }

        scope = CoroutineScope(AppDispatchers().mainDispatcher)

        setContentView(R.layout.com_weldedor_layout_activity_integration_report_x3m)

        // Only an initialized SDK gets the real view model backed by the container's repository
        // and status service; otherwise X3MIntegrationReportNotInitialized is used.
        contract = if (DependencyContainer.isSdkInitialized()) {
            X3MIntegrationReportViewModel(
                GetNetworksInfo(
                    debuggingSuiteRepository = DependencyContainer.debuggingSuiteRepository,
                    networkStatusService = DependencyContainer.networkStatusService,
                )
            )
        } else {
            X3MIntegrationReportNotInitialized()
        }

        configureActionBar(R.string.com_weldedor_string_integration_report_label)

        // Each collect suspends its own coroutine, so the two streams need separate launches; in a
        // single coroutine the second collect would wait until the first stream completed.
        scope?.launch {
            contract?.shareInfo?.collect {
                share(
                    title = "Integration report",
                    content = it.toJsonString()
                )
            }
        }

        scope?.launch {
            contract?.networkInfo?.collect { state ->
                when (state) {
                    NetworkInfo.SdkNotInitialized -> {
                        setErrorMessage(R.string.com_weldedor_string_sdk_integrations_missing_init)
                    }
                    NetworkInfo.Failed -> {
                        setErrorMessage(R.string.com_weldedor_string_sdk_integrations_init_failed)
                    }
                    is NetworkInfo.Success -> {
                        // An empty Success gets the same kind of error message as a failure
                        // instead of two empty sections.
                        if (state.hasNoAdapters()) {
                            setErrorMessage(R.string.com_weldedor_string_sdk_integrations_empty)
                        } else {
                            // A Success with zero successful and, say, two missing adapters
                            // reaches here, so addSuccessfulAdapters shows the empty message while
                            // addMissingAdapters lists the two rows.
                            addSuccessfulAdapters(state.successAdapters)
                            addMissingAdapters(state.missingAdapters)
                        }
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Returning true makes the share item appear in the action bar.
        this.menuInflater.inflate(R.menu.com_weldedor_menu_share, menu)
        return true
    }

    override fun onDestroy() {
        // Cancelling first stops both collectors before the contract is cleared, so no late
        // emission touches the views afterwards.
        scope?.cancel()
        contract?.onCleared()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true marks the share tap as handled; other items fall through to the default
        // handling.
        return if (item.itemId == R.id.action_share) {
            contract?.onShareClicked()
            true
        } else super.onOptionsItemSelected(item)
    }

    // Hides the missing integrations section and shows the given message instead
    private fun setErrorMessage(messageResId: Int) {
        // Only the missing section is hidden; any rows already added to the successful container
        // stay visible.
        findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE

        val errorView = findViewById<TextView>(R.id.sdk_integrations_error_message)
        errorView.visibility = View.VISIBLE
        errorView.text = getString(messageResId)
    }

    /**
     * Rows are appended to whatever the container already holds, one per missing adapter, in list
     * order.
     */
    private fun addMissingAdapters(missingAdapters: List<NetworkStatus.MissingAdapter>) {
        val adaptersContainer = findViewById<LinearLayout>(R.id.adapter_missing_integrations)

        if (missingAdapters.isEmpty()) {
            findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE

        } else {
            findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.VISIBLE

            missingAdapters.forEach { missingAdapter ->
                XMediatorLogger.debug(Category.debuggingSuite) { missingAdapterMessage(missingAdapter) }

                // Passing the container with attachToRoot false lets the row take its layout
                // params from the container; it is attached later by addView.
                val adapterLayout = LayoutInflater.from(this).inflate(
                    R.layout.com_weldedor_layout_list_item_missing_partner,
                    adaptersContainer,
                    false
                )

                adapterLayout.findViewById<TextView>(R.id.tv_network_name).text = missingAdapter.name
                adapterLayout.findViewById<TextView>(R.id.tv_adapter_error).text = missingAdapter.error

                // The network image is chosen from the adapter name alone.
                adapterLayout.findViewById<RemoteImageView>(R.id.iv_network_image).setNetworkImageUrlByName(missingAdapter.name)

                adaptersContainer.addView(adapterLayout)
            }
        }
    }

    /**
     * Fills the successful container, or shows the shared empty message when the list is empty.
     */
    private fun addSuccessfulAdapters(successfulAdapters: List<NetworkStatus.Successful>) {
        val adaptersContainer = findViewById<LinearLayout>(R.id.sdk_integrations)

        if (successfulAdapters.isEmpty()) {
            // Reuses the same TextView as setErrorMessage, so an empty list here shows the same
            // empty text as the hasNoAdapters branch.
            val sdkIntegrationsEmptyMessageView = findViewById<TextView>(R.id.sdk_integrations_error_message)
            sdkIntegrationsEmptyMessageView.visibility = View.VISIBLE
            sdkIntegrationsEmptyMessageView.text = resources.getText(R.string.com_weldedor_string_sdk_integrations_empty)
        } else {
            // Hides any message that is already showing, so it does not appear above a non-empty
            // list.
            findViewById<TextView>(R.id.sdk_integrations_error_message).visibility = View.GONE

            successfulAdapters.forEach { successfulAdapter ->
                XMediatorLogger.debug(Category.debuggingSuite) { successfulAdapterMessage(successfulAdapter) }

                val adapterLayout = LayoutInflater.from(this).inflate(
                    R.layout.com_weldedor_layout_list_item_success_partner,
                    adaptersContainer,
                    false
                )

                adapterLayout.findViewById<TextView>(R.id.tv_network_name).text = successfulAdapter.name
                // Shows the SDK and adapter versions side by side in each row, while the debug log
                // above records only the adapter version.
                adapterLayout.findViewById<TextView>(R.id.tv_sdk_version).text = successfulAdapter.sdkVersion
                adapterLayout.findViewById<TextView>(R.id.tv_adapter_version).text = successfulAdapter.adapterVersion

                adapterLayout.findViewById<RemoteImageView>(R.id.iv_network_image).setNetworkImageUrlByName(successfulAdapter.name)

                adaptersContainer.addView(adapterLayout)
            }
        }
    }

    companion object {
        /**
         * These builders run inside the logger lambdas, so the strings are only created when the
         * logger evaluates the lambda.
         */
        private fun creatingMessage() = "Creating IntegrationReportActivity..."
        private fun successfulAdapterMessage(successfulAdapter: NetworkStatus.Successful) =
            "Found ${successfulAdapter.name} adapter version ${successfulAdapter.adapterVersion}"

        private fun missingAdapterMessage(missingAdapter: NetworkStatus.MissingAdapter) =
            "Missing adapter for ${missingAdapter.name}"

        /**
         * Starts the report from any Context with a plain explicit Intent and no extra flags; the
         * SDK check happens later, in onCreate.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { creatingMessage() }
            val intent = Intent(context, IntegrationReportActivity::class.java)
            context.startActivity(intent)
        }
    }
}
