/*
 * Shows the latest debugging events in a ListView, refreshing the list whenever the view model's
 * latestEvents flow emits, and opens a detail screen when an event is tapped. onCreate stops early
 * unless the SDK check passes, then setupFields builds the view model, two main-dispatcher scopes
 * and the adapter, and bindEventsList attaches that adapter to the layout. Both must run before
 * the final collector in onCreate, which feeds the adapter. An app-visibility tracker creates a
 * 500 ms ticker on foreground and cancels every ticker collector on background, and onDestroy
 * clears the view model and cancels both scopes.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetLatestEvents
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.EventViewerAdapter
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.adapter.ViewerEventView
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.EventViewerDetailActivity
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventMapper
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.tickerFlow
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal class EventViewerActivity : Activity() {

    /**
     * All state stays null until setupFields runs, so if the SDK check finishes the activity
     * early, the ?. calls in onCreate's collector and in onDestroy do nothing.
     */
    private var viewModel: EventViewerViewModel? = null
    private var observeScope: CoroutineScope? = null
    private var adapterScope: CoroutineScope? = null
    private var adapter: EventViewerAdapter? = null
    private var binding: EventViewerActivityBinding? = null
    private var visibilityTracker: AppVisibilityState? = null
    private var tickerFlow: Flow<Unit>? = null

    /**
     * Read from the launching intent (default false), then passed to the action bar and to every
     * detail screen opened from this list.
     */
    private var isLoomit: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When this returns false, nothing below runs and every field keeps its null value.
        if (!checkSdkInitializedOrFinish()) {
            return
        }

        isLoomit = intent.getBooleanExtra(EXTRA_IS_LOOMIT, false)
        setContentView(R.layout.com_weldedor_layout_activity_event_viewer)
        configureActionBar(titleResourceId = R.string.com_weldedor_string_event_viewer, isLoomit = isLoomit)
        setupFields()
        bindEventsList()

        // Runs on the main dispatcher, so each emitted event list reaches the adapter on the UI
        // thread.
        observeScope?.launch {
            viewModel?.latestEvents?.collect { events ->
                adapter?.updateData(events)
            }
        }
    }

    override fun onDestroy() {
        viewModel?.onCleared()
        // Cancelling this scope also stops the visibility collector launched in setupFields, not
        // just the events collector.
        observeScope?.cancel()
        adapterScope?.cancel()
        super.onDestroy()
    }

    private fun setupFields() {
        viewModel = EventViewerViewModel(
            getLatestEvents = GetLatestEvents(
                eventViewerRepository = DependencyContainer.inMemoryEventViewerRepository,
                placementRepository = DependencyContainer.placementRepository
            ),
            eventMapper = ViewerEventMapper(
                networkMappingService = DependencyContainer.networkMappingService
            )
        )
        observeScope = CoroutineScope(AppDispatchers().main)
        // Kept in a local so the adapter lambda captures the scope itself rather than reading the
        // nullable adapterScope field.
        val tickerScope = CoroutineScope(AppDispatchers().main)
        // adapterScope and tickerScope are one object, so the Background branch's cancelChildren
        // stops every row ticker while the scope itself stays usable for later launches.
        adapterScope = tickerScope
        visibilityTracker = AppVisibilityState()
        observeScope?.launch {
            visibilityTracker?.visibility
                ?.collect { visibility ->
                    // Relative times are refreshed only while the app is in the foreground
                    when (visibility) {
                        AppVisibility.Foreground -> {
                            // A fresh flow is created on each foreground. Each ticker coroutine
                            // reads tickerFlow when it starts, so only collectors launched after
                            // this assignment use the new flow.
                            tickerFlow = tickerFlow(
                                500.milliseconds
                            )
                            // Forces the list to rebind its visible rows after tickers were
                            // cancelled in the background.
                            adapter?.notifyDataSetChanged()
                        }
                        AppVisibility.Background -> {
                            adapterScope?.coroutineContext?.cancelChildren()
                        }
                    }
                }
        }
        adapter = EventViewerAdapter(
            startRelativeTimeTicker = { viewAction ->
                tickerScope.launch {
                    // If no Foreground emission has arrived yet, tickerFlow is null and the
                    // coroutine ends at once without calling viewAction.
                    tickerFlow?.collect {
                        viewAction()
                    }
                }
            },
            onEventSelected = { event ->
                EventViewerDetailActivity.launch(this, event.placementId, isLoomit = isLoomit)
            }
        )
    }

    private fun bindEventsList() {
        binding = EventViewerActivityBinding.bind(this)
        binding?.eventsList?.adapter = adapter
        // Only rows that are ViewerEventView get onViewRecycled; other recycled views are ignored.
        binding?.eventsList?.setRecyclerListener { view ->
            (view as? ViewerEventView)?.onViewRecycled()
        }
    }

    class EventViewerActivityBinding private constructor(
        val eventsList: ListView
    ) {
        companion object {
            /**
             * Looks up the list once by R.id.eventsList, so it must run after setContentView.
             */
            fun bind(activity: EventViewerActivity): EventViewerActivityBinding {
                return EventViewerActivityBinding(
                    eventsList = activity.findViewById(R.id.eventsList),
                )
            }
        }
    }

    companion object {
        const val EXTRA_IS_LOOMIT = "isLoomit"
        /**
         * Logs the launch, then starts the activity with the flag stored under EXTRA_IS_LOOMIT,
         * which onCreate reads back.
         */
        fun launch(context: Context, isLoomit: Boolean) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating EventViewerActivity... isLoomit: $isLoomit" }
            val intent = Intent(context, EventViewerActivity::class.java).apply {
                putExtra(EXTRA_IS_LOOMIT, isLoomit)
            }
            context.startActivity(intent)
        }
    }
}
