// Stand-in for the debugging suite's AdQualityActivity (debuggingsuite/loomit/adquality/view, not
// in the tree; its AdQualityViewModel is): shows whether an ad-quality service runs, its versions
// and its integration tools. Its views are built in code (no layout in the tree).
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation.AdQualityContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation.AdQualityNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation.AdQualityUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adquality.presentation.AdQualityViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class AdQualityActivity : Activity() {
    private var contract: AdQualityContract? = null
    private var scope: CoroutineScope? = null

    /** The state line; the integration tools follow it as buttons. */
    lateinit var statusText: TextView
        private set
    private lateinit var container: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusText = TextView(this)
        container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(statusText)
        }
        setContentView(container)
        configureActionBar(R.string.com_weldedor_string_title_debugging_suite, intent.getBooleanExtra("isLoomit", true))
        contract = if (DependencyContainer.isInitialized()) {
            AdQualityViewModel(AdQualityServiceProvider.service, DependencyContainer.debuggingSuiteRepository)
        } else {
            AdQualityNotInitialized()
        }
        scope = CoroutineScope(AppDispatchers().main).apply {
            launch { contract?.adQualityUI?.collect { show(it) } }
        }
    }

    private fun show(ui: AdQualityUI) {
        while (container.childCount > 1) container.removeViewAt(1)
        statusText.text = when (ui) {
            AdQualityUI.NotInitialized -> "Ad quality: SDK not initialized"
            AdQualityUI.Disabled -> "Ad quality: disabled"
            is AdQualityUI.Enabled -> "${ui.name}\nSDK ${ui.sdkVersion}\nAdapter ${ui.adapterVersion}"
        }
        (ui as? AdQualityUI.Enabled)?.integrationTools?.forEach { tool ->
            container.addView(Button(this).apply {
                text = tool.title
                setOnClickListener { tool.action() }
            })
        }
    }

    override fun onDestroy() {
        contract?.onCleared()
        scope?.cancel()
        super.onDestroy()
    }

    companion object {
        fun launch(context: Context, isLoomit: Boolean) {
            context.startActivity(Intent(context, AdQualityActivity::class.java).putExtra("isLoomit", isLoomit))
        }
    }
}
