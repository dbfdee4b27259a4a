/*
 * Lists the testable networks and lets the user start or stop an in-app test on one of them.
 * onCreate builds a view model, an adapter and the list view, then collects the network list and
 * navigation events on the main thread. Row clicks compare the clicked position with the selected
 * one to pick a stop or start confirmation dialog, whose positive button calls the view model, and
 * onDestroy detaches the click listener and cancels the scope.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingContract
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.InAppNetworkTestingViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.Navigation
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NotInitializedInAppNetworkTestingViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter.NetworkItemView
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter.NetworksListAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.getDebuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class InAppNetworkTestingActivity : Activity() {

    private var viewModel: InAppNetworkTestingContract? = null

    private var scope: CoroutineScope? = null
    private var adapter: NetworksListAdapter? = null

    /**
     * Index of the first network with isSelected in the latest list, or -1 when none is selected,
     * which matches no row, so then every click opens the start dialog.
     */
    private var selectedPosition = -1

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here skips all setup, so scope, viewModel and adapter stay null and the
        // null-safe calls below and in onDestroy do nothing.
        if (!checkSdkInitializedOrFinish()) return
        setContentView(R.layout.com_weldedor_layout_activity_in_app_network_testing)
        configureActionBar(R.string.com_weldedor_string_in_app_testing)

        // setUpViewModel must run first because it creates the adapter that setUpListView hands to
        // the ListView.
        setUpViewModel()
        setUpListView()

        scope?.launch {
            viewModel?.networks?.collect { list ->
                selectedPosition = list.indexOfFirst { it.isSelected }
                adapter?.submitList(list)
            }
        }

        scope?.launch {
            viewModel?.navigation?.collect { navigation ->
                when (navigation) {
                    is Navigation.Exit -> finish()
                }
            }
        }
    }

    override fun onDestroy() {
        // A click arriving during teardown no longer opens a dialog on the finishing activity.
        adapter?.onItemClickListener = null
        // Ends both collections, so neither can touch the adapter or call finish after
        // destruction.
        scope?.cancel()
        super.onDestroy()
    }

    private fun showStopTestDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_stop_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_stop_test) { _, _ ->
                viewModel?.stopTest()
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }

    private fun showStartTestDialog(position: Int) {
        AlertDialog.Builder(this)
            .setTitle(R.string.com_weldedor_string_in_app_testing_dialog_title)
            .setMessage(R.string.com_weldedor_string_in_app_testing_dialog_start_message)
            .setPositiveButton(R.string.com_weldedor_string_in_app_testing_dialog_start_test) { _, _ ->
                viewModel?.onNetworkSelected(position)
            }
            .setNegativeButton(R.string.com_weldedor_string_cancel) { _, _ -> }
            .show()
    }

    private fun setUpViewModel() {
        // The main dispatcher keeps the collected updates to the adapter and the views on the UI
        // thread.
        scope = CoroutineScope(Dispatchers.Main)
        viewModel =
            if (DependencyContainer.isInitialized()) {
                InAppNetworkTestingViewModel(
                    testableNetworks = GetTestableNetworks(
                        DependencyContainer.debuggingSuiteRepository,
                        DependencyContainer.networkStatusService,
                    ),
                    selectedNetworkQuery = DependencyContainer.getSelectedNetwork,
                    saveNetworkAction = SaveSelectedNetwork(DependencyContainer.selectedNetworkRepository),
                    clearNetworkAction = ClearSelectedNetwork(DependencyContainer.selectedNetworkRepository),
                )
            } else {
                // When the container is not initialized, the screen still gets a contract
                // instance, without the container's repositories.
                NotInitializedInAppNetworkTestingViewModel()
            }

        adapter = NetworksListAdapter().apply {
            onItemClickListener = { position ->
                if (position == selectedPosition) {
                    showStopTestDialog()
                } else {
                    showStartTestDialog(position)
                }
            }
        }
    }

    private fun setUpListView() {
        findViewById<ListView>(R.id.networksList).apply {
            adapter = this@InAppNetworkTestingActivity.adapter
            // Gives each row's remote image a hook when the ListView moves the row into its
            // recycle pool.
            setRecyclerListener { view ->
                (view as NetworkItemView).onViewRecycled()
            }
        }
    }

    companion object {
        /**
         * Only logs and starts the activity with an explicit intent that carries no extras.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.getDebuggingSuite()) { "Creating InAppNetworkTestingActivity..." }
            context.startActivity(
                Intent(context, InAppNetworkTestingActivity::class.java),
            )
        }
    }
}
