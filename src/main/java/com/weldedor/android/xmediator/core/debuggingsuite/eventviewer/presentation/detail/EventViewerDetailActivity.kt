/*
 * Shows the event details of one placement, whose id arrives as an intent extra. launch builds
 * that intent, and onCreate reads it back to build the view model from DependencyContainer.
 * onCreate then binds a ListView to an adapter and starts coroutines on a main-dispatcher scope.
 * These feed emitted events into the adapter, redraw the list on foreground, and open a share
 * sheet with the share text. The share menu item asks the view model for that text through
 * onShareClicked. onDestroy clears the view model and cancels both scopes.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.ViewerEventView
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.adapter.EventViewerDetailAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.tickerFlow
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class EventViewerDetailActivity : Activity() {

    companion object {
        const val EXTRA_PLACEMENT_ID = "weldedor-param-placement-id"
        const val EXTRA_IS_LOOMIT = "isLoomit"

        /**
         * The extras put here are read back in onCreate; if the loomit extra is missing there, it
         * is taken as false.
         */
        fun launch(context: Context, placementId: String, isLoomit: Boolean) {
            XMediatorLogger.info(Category.DebuggingSuite) { "Creating EventViewerDetailActivity... isLoomit: $isLoomit" }
            with(Intent(context, EventViewerDetailActivity::class.java)) {
                putExtra(EXTRA_PLACEMENT_ID, placementId)
                putExtra(EXTRA_IS_LOOMIT, isLoomit)
                context.startActivity(this)
            }
        }
    }

    /**
     * These stay null if onCreate finishes early, which is why every later use goes through safe
     * calls.
     */
    private var binding: EventViewerDetailActivityBinding? = null
    private var adapter: EventViewerDetailAdapter? = null

    private var scope: CoroutineScope? = null
    private var viewModel: EventViewerDetailViewModel? = null
    private var bannerVisibility: AppVisibilityState? = null
    private var appVisibilityScope: CoroutineScope? = null

    private var isLoomit = false

    /**
     * Must run after adapter is assigned, because it copies the current adapter field into the
     * ListView. The recycler listener calls onViewRecycled on each recycled row that is a
     * ViewerEventView.
     */
    private fun bindEventsList() {
        binding = EventViewerDetailActivityBinding.bind(this)
        binding?.eventsList?.apply {
            adapter = this@EventViewerDetailActivity.adapter
            setRecyclerListener { view -> (view as? ViewerEventView)?.onViewRecycled() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here leaves every field null, so onDestroy's safe calls skip all cleanup.
        if (!checkSdkInitializedOrFinish()) {
            return
        }
        isLoomit = intent.getBooleanExtra(EXTRA_IS_LOOMIT, false)
        setContentView(R.layout.com_weldedor_layout_activity_event_viewer_detail)
        configureActionBar(R.string.com_weldedor_string_event_viewer, isLoomit)

        scope = CoroutineScope(AppDispatchers().main)
        appVisibilityScope = CoroutineScope(AppDispatchers().main)
        bannerVisibility = AppVisibilityState()

        val container = DependencyContainer
        // The placement id is required; a launch without this extra throws NullPointerException
        // here.
        val placementId = intent.getStringExtra(EXTRA_PLACEMENT_ID)!!
        viewModel = EventViewerDetailViewModel(
            placementId = placementId,
            getPlacementDetails = GetPlacementDetails(
                eventViewerRepository = container.inMemoryEventViewerRepository,
                placementRepository = container.placementRepository,
            ),
            viewerEventMapper = ViewerEventMapper(container.networkMappingService),
        )

        adapter = EventViewerDetailAdapter()

        // Each Foreground emission makes the adapter redraw its rows. A Background emission
        // cancels the context of appVisibilityScope, which onDestroy also cancels.
        scope?.launch {
            bannerVisibility?.visibility?.collect { visibility ->
                when (visibility) {
                    AppVisibility.Foreground -> {
                        tickerFlow(500.milliseconds)
                        adapter?.notifyDataSetChanged()
                    }
                    AppVisibility.Background -> appVisibilityScope?.coroutineContext?.cancel()
                }
            }
        }

        // Runs after the adapter is created above, so the ListView receives a non-null adapter.
        bindEventsList()
        // Each emission replaces the adapter's data with that state's detailEvents list.
        scope?.launch {
            viewModel?.events?.collect { adapter?.updateData(it.detailEvents) }
        }

        // Share text is emitted after onShareClicked is called from the share menu item, and each
        // emission opens share titled "Event Viewer".
        scope?.launch {
            viewModel?.shareInfo?.collect { shareText ->
                share("Event Viewer", shareText.toString())
            }
        }
    }

    /**
     * Returning true makes the inflated share menu visible.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_share, menu)
        return true
    }

    /**
     * Cancelling scope stops every collector launched in onCreate, and onCleared lets the view
     * model release its own work first.
     */
    override fun onDestroy() {
        viewModel?.onCleared()
        scope?.cancel()
        appVisibilityScope?.cancel()
        super.onDestroy()
    }

    /**
     * Only the share item is handled here; any other item falls through to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == R.id.action_share) {
            viewModel?.onShareClicked()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    /**
     * Holds the list view looked up by id. bind must be called after setContentView, or
     * findViewById finds no view.
     */
    class EventViewerDetailActivityBinding private constructor(val eventsList: ListView) {
        companion object {
            fun bind(activity: EventViewerDetailActivity): EventViewerDetailActivityBinding =
                EventViewerDetailActivityBinding(activity.findViewById(R.id.eventsList))
        }
    }
}
