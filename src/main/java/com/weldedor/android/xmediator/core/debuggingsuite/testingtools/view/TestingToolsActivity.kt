/*
 * Shows one button per available testing tool and opens that tool when its button is tapped.
 * onCreate builds the view model, which computes the tool list once. It then collects the model's
 * state on a main-dispatcher scope that this activity owns, rebuilding every button on each
 * emission. onDestroy cancels that scope, because a StateFlow collection never completes on its
 * own.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class TestingToolsActivity : Activity() {

    private var viewModel: TestingToolsViewModel? = null
    private var scope : CoroutineScope? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here leaves viewModel, scope and binding null, so every later use goes through
        // safe calls.
        if (!checkSdkInitializedOrFinish()) return
        setContentView(R.layout.com_weldedor_layout_activity_testing_tools)
        viewModel = createTestingToolsViewModel()
        scope = CoroutineScope(AppDispatchers().main)
        // Must be set before the collector runs; with a null binding, the safe calls would
        // silently add no buttons.
        binding = TestingToolsActivityBinding.bind(this)
        scope?.launch {
            // StateFlow replays its current value, so the first collection at once draws the list
            // computed in the view model's constructor.
            viewModel?.testingTools?.collect { tools ->
                binding?.toolsContainer?.removeAllViews()
                tools.forEach { tool ->
                    val button = Button(ContextThemeWrapper(this@TestingToolsActivity, R.style.DebuggingSuiteTheme_Button), null, 0).apply {
                        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT).apply { bottomMargin = 16.toPx() }
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                        isAllCaps = true
                        setText(tool.displayNameResource)
                        // The tool opens on the main thread, with this activity as the context it
                        // receives.
                        setOnClickListener { tool.open(this@TestingToolsActivity) }
                    }
                    binding?.toolsContainer?.addView(button)
                }
            }
        }
    }

    private fun createTestingToolsViewModel(): TestingToolsViewModel {
        // Builds a new view model for each activity instance, so the tools are queried again on
        // every onCreate, including recreation after rotation.
        return TestingToolsViewModel(GetAvailableTools(DependencyContainer.testingToolsService))
    }

    override fun onDestroy() {
        viewModel?.onCleared()
        // Stops the collector, so no buttons are added to the views of a destroyed activity.
        scope?.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        configureActionBar(R.string.com_weldedor_string_testing_tools)
    }

    private var binding: TestingToolsActivityBinding? = null

    private class TestingToolsActivityBinding private constructor(
        val toolsContainer: LinearLayout
    ) {
        companion object {
            fun bind(activity: TestingToolsActivity): TestingToolsActivityBinding {
                // findViewById returns null if the layout lacks this id, and assigning that to the
                // non-null LinearLayout throws, so the layout must define toolsContainer.
                val toolsContainer: LinearLayout = activity.findViewById(R.id.toolsContainer)
                return TestingToolsActivityBinding(
                    toolsContainer = toolsContainer
                )
            }

        }
    }

    companion object {
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating TestingToolsActivity..." }
            // Uses an explicit intent with no extras, started from the caller's context.
            context.startActivity(Intent(context, TestingToolsActivity::class.java))
        }
    }
}
