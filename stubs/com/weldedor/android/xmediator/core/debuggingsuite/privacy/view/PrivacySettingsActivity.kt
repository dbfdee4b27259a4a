// Stand-in for the debugging suite's PrivacySettingsActivity (debuggingsuite/privacy/view, not in
// the tree; its PrivacySettingsViewModel is): shows the consent values the CMP stored and what the
// app set, and opens the CMP vendors list. Its views are built in code (no layout in the tree).
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.drabenex.xmediator.consent.domain.ConsentResolver
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view.CMPVendorsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.Consent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsentService
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuiteDependencies
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class PrivacySettingsActivity : Activity() {
    private var viewModel: PrivacySettingsViewModel? = null
    private var scope: CoroutineScope? = null

    /** The consent values, one line each. */
    lateinit var consentText: TextView
        private set

    /** Opens the CMP vendors list. */
    lateinit var vendorsButton: Button
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!checkSdkInitializedOrFinish()) return
        val isLoomit = intent.getBooleanExtra("isLoomit", false)
        consentText = TextView(this)
        vendorsButton = Button(this).apply {
            setText(R.string.com_weldedor_string_vendors_list)
            setOnClickListener { CMPVendorsActivity.launch(this@PrivacySettingsActivity, isLoomit) }
        }
        setContentView(ScrollView(this).apply {
            addView(LinearLayout(this@PrivacySettingsActivity).apply {
                orientation = LinearLayout.VERTICAL
                addView(consentText)
                addView(vendorsButton)
            })
        })
        configureActionBar(R.string.com_weldedor_string_title_debugging_suite, isLoomit)

        val consentResolver = ConsentResolver(this)
        viewModel = PrivacySettingsViewModel(
            GetConsent(DependencyContainer.debuggingSuiteRepository, DependencyContainer.consentRepository, consentResolver),
            GetNetworksConsent(
                NetworksConsentService(
                    DependencyContainer.debuggingSuiteRepository,
                    DebuggingSuiteDependencies.x3mNetworkRepository,
                    DependencyContainer.networkRepository,
                    consentResolver,
                ),
            ),
        )
        scope = CoroutineScope(AppDispatchers().main).apply {
            launch { viewModel?.consent?.collect { show(it) } }
        }
    }

    private fun show(consent: Consent) {
        consentText.text = listOf(
            "gdprApplies: ${consent.gdprApplies ?: "-"}",
            "TC string: ${consent.tcString ?: "-"}",
            "AC string: ${consent.acString ?: "-"}",
            "US Privacy: ${consent.usPrivacyString ?: "-"}",
            "GPP string: ${consent.gppString ?: "-"}",
            "GPP section id: ${consent.gppSectionId ?: "-"}",
            "hasUserConsent: ${consent.consentInformation.hasUserConsent ?: "-"}",
            "doNotSell: ${consent.consentInformation.doNotSell ?: "-"}",
            "isChildDirected: ${consent.consentInformation.isChildDirected ?: "-"}",
            "CMP automation: ${consent.cmpAutomationResult ?: "-"}",
        ).joinToString("\n")
    }

    override fun onDestroy() {
        viewModel?.onCleared()
        scope?.cancel()
        super.onDestroy()
    }

    companion object {
        fun launch(context: Context, isLoomit: Boolean) {
            context.startActivity(Intent(context, PrivacySettingsActivity::class.java).putExtra("isLoomit", isLoomit))
        }
    }
}
