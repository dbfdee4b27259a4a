/*
 * Shows the A/B tests in a list and lets the user force or reset a test group. launch starts the
 * activity. onCreate checks the SDK, inflates the layout and runs setupViews to build the
 * coroutine scope, contract and adapter. It then collects contract.abTests on that scope to
 * refresh the list, subtitles and spinner. Group taps go through handleGroupClick, which confirms
 * through ABTestDialogHelper, records the step in RestartBannerStateStore and calls the contract
 * on the same scope. onDestroy cancels the scope and clears the contract, ending the collection
 * and any pending force or reset call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ForceABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.GetABTests
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABGroupUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.adapter.ABTestAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerState
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerStateStore
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.getDebuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ABTestActivity : Activity() {

    /**
     * All four fields stay null when onCreate returns early on the SDK check, which is why every
     * use goes through a safe call.
     */
    private var contract: ABTestContract? = null
    private  var scope: CoroutineScope? = null
    private  var adapter: ABTestAdapter? = null
    private  var progressBar: ProgressBar? = null

    companion object {

        private fun creationMessage()= "Creating ABTestActivity..."


        fun launch(context: Context) {
            XMediatorLogger.info(Category.getDebuggingSuite()) { creationMessage() }
            context.startActivity(Intent(context, ABTestActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the check fails nothing below runs, so no layout, scope or contract exists and the
        // safe calls in onDestroy skip cleanup.
        if (!checkSdkInitializedOrFinish()) {
            return
        }

        setContentView(R.layout.com_weldedor_layout_activity_ab_test)
        configureActionBar(R.string.com_weldedor_string_ab_testing_label, true)
        setupViews()
        // Must follow setupViews, which creates scope; launched earlier, scope?.launch would do
        // nothing and the list would never fill. The scope uses the main dispatcher, so the view
        // changes inside collect run on the UI thread.
        scope?.launch {
            contract?.abTests?.collect { data ->
                adapter?.updateData(data)
                // An empty list shows the default subtitle and hides the success one, while one or
                // more tests swap them; for example a single test leaves only subtitleSuccess
                // visible.
                if (data.isEmpty()) {
                    findViewById<View>(R.id.subtitleDefault).visibility = View.VISIBLE
                    findViewById<View>(R.id.subtitleSuccess).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.subtitleDefault).visibility = View.GONE
                    findViewById<View>(R.id.subtitleSuccess).visibility = View.VISIBLE
                }
                // The spinner is hidden on the first emission and simply kept hidden on later
                // ones.
                progressBar?.visibility = View.GONE
            }
        }
    }

    private fun setupViews() {
        scope = CoroutineScope(AppDispatchers().mainDispatcher)
        // With the container initialized, the view model's get, force and reset actions share one
        // A/B service; otherwise ABTestNotInitialized fills the same contract.
        contract = if(DependencyContainer.isInitialized()) {
            val service = DependencyContainer.abTestService
            ABTestViewModel(
                GetInitializationStatus(DependencyContainer.debuggingSuiteRepository),
                GetABTests(service),
                ForceABTestGroup(service),
                ResetABTestGroup(service))
        } else {
            ABTestNotInitialized()
        }


        val rv = findViewById<RecyclerView>(R.id.recyclerView)
        adapter = ABTestAdapter().apply {
            onGroupClickListener = { position, group ->
                handleGroupClick(position, group)
            }
        }
        rv.layoutManager = LinearLayoutManager(this@ABTestActivity)
        rv.adapter = adapter
        progressBar = findViewById(R.id.loadingSpinner)
        // The spinner stays visible until the first abTests emission hides it.
        progressBar?.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // Cancelling the scope stops the abTests collection and any force or reset launch still
        // running.
        scope?.cancel()
        contract?.onCleared()
        super.onDestroy()
    }

    /**
     * A forced group is reset and any other group is forced. If the last recorded step was a force
     * (AFTER_FORCE_SET), tapping a forced group clears the store and resets at once with no
     * dialog. Otherwise the reset dialog must be confirmed and AFTER_RESET is recorded. For
     * example, forcing group B records AFTER_FORCE_SET, so tapping B again resets it directly and
     * leaves the store cleared.
     */
    private fun handleGroupClick(position: Int, group: ABGroupUI) {
        if (group.isForced) {
            when(RestartBannerStateStore.state.value) {
                RestartBannerState.AFTER_FORCE_SET -> {
                    RestartBannerStateStore.clear()
                    scope?.launch { contract?.resetABTest(position) }
                }
                else -> {
                    ABTestDialogHelper.showResetGroupDialog(this) {
                        // The banner state is recorded before the reset is launched, so it changes
                        // whatever the reset call later does.
                        RestartBannerStateStore.setState(RestartBannerState.AFTER_RESET)
                        scope?.launch { contract?.resetABTest(position) }
                    }
                }
            }
        } else {
            ABTestDialogHelper.showForceGroupDialog(this) {
                RestartBannerStateStore.setState(RestartBannerState.AFTER_FORCE_SET)
                // The force path uses the same order as the reset path: the state is recorded
                // first, then the call launches on the activity scope.
                scope?.launch { contract?.forceGroup(position, group.name) }
            }
        }
    }
}
