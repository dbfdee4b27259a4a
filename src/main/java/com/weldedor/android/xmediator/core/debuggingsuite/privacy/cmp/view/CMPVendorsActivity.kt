/*
 * Shows each network's consent state as a list grouped under headings. onCreate checks that the
 * SDK is initialised, reads the isLoomit flag sent by launch, sets the layout and action bar, and
 * builds the view model on a GetNetworksConsent action over a NetworksConsentService wired from
 * the dependency containers. It then collects the view model's networksConsent flow on a
 * main-dispatcher scope. Each Success value is turned into subtitle and vendor rows, which the two
 * LinearLayout extensions append to networks_consent_list. onDestroy clears the view model and
 * cancels the scope, and the nullable fields let it run even when onCreate returned early.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.consent.domain.ConsentResolver
import com.drabenex.xmediator.core.di.DependencyContainer
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuiteDependencies
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworkConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsentService
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class CMPVendorsActivity : Activity() {

    private var viewModel: CMPVendorsViewModel? = null
    private var scope: CoroutineScope? = null
    private var binding: CMPVendorsActivityBinding? = null
    private var isLoomit: Boolean = false

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this returns false the fields stay null, and onDestroy's safe calls then do
        // nothing.
        if (!checkSdkInitializedOrFinish()) return
        // The key must match the one written in launch; a missing extra gives false.
        isLoomit = intent.getBooleanExtra("isLoomit", false)

        setContentView(R.layout.com_weldedor_layout_activity_cmp_vendors)
        configureActionBar(R.string.com_weldedor_string_vendors_list, isLoomit)

        viewModel = CMPVendorsViewModel(
            GetNetworksConsent(
                NetworksConsentService(
                    DependencyContainer.debuggingSuiteRepository,
                    DebuggingSuiteDependencies.x3mNetworkRepository,
                    DependencyContainer.networkRepository,
                    ConsentResolver(this)
                )
            )
        )

        scope = CoroutineScope(AppDispatchers().main)
        // Must run after setContentView, since bind looks the list up in the inflated layout.
        binding = CMPVendorsActivityBinding.bind(this)
        scope?.launch {
            // Rows are appended to what the list already holds, and nothing here removes earlier
            // ones, so each Success adds a new set.
            viewModel?.networksConsent?.collect { value ->
                when (value) {
                    // Leaves the list as it is.
                    NetworksConsent.NotAvailable -> Unit
                    is NetworksConsent.Success -> {
                        // Groups appear in a fixed order: unsupported, TCF not granted, AC not
                        // granted, TCF granted, AC granted. An empty group adds neither a heading
                        // nor rows, and the three not-granted groups are drawn red. For example,
                        // one unsupported network and two TCF-granted ones give a heading and a
                        // red row, then a heading and two rows in the normal colour.
                        if (value.unavailableNetworks.isNotEmpty()) {
                            binding?.networksConsentList?.addSubtitle(R.string.com_weldedor_string_unsupported)
                            value.unavailableNetworks.forEach {
                                binding?.networksConsentList?.addVendorItem(it, true)
                            }
                        }
                        if (value.tcfNotGrantedNetworks.isNotEmpty()) {
                            binding?.networksConsentList?.addSubtitle(R.string.com_weldedor_string_tcf_not_granted)
                            value.tcfNotGrantedNetworks.forEach {
                                binding?.networksConsentList?.addVendorItem(it, true)
                            }
                        }
                        if (value.acNotGrantedNetworks.isNotEmpty()) {
                            binding?.networksConsentList?.addSubtitle(R.string.com_weldedor_string_ac_not_granted)
                            value.acNotGrantedNetworks.forEach {
                                binding?.networksConsentList?.addVendorItem(it, true)
                            }
                        }
                        if (value.tcfGrantedNetworks.isNotEmpty()) {
                            binding?.networksConsentList?.addSubtitle(R.string.com_weldedor_string_tcf_granted)
                            value.tcfGrantedNetworks.forEach {
                                binding?.networksConsentList?.addVendorItem(it, false)
                            }
                        }
                        if (value.acGrantedNetworks.isNotEmpty()) {
                            binding?.networksConsentList?.addSubtitle(R.string.com_weldedor_string_ac_granted)
                            value.acGrantedNetworks.forEach {
                                binding?.networksConsentList?.addVendorItem(it, false)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates with this as the parent but not attached, so the parent's layout params apply, then
     * adds the view. The layout's root must be a TextView or the cast throws.
     */
    private fun LinearLayout.addSubtitle(@StringRes titleRes: Int) {
        LayoutInflater.from(this@CMPVendorsActivity)
            .inflate(R.layout.com_weldedor_list_item_cpm_list_subtitle, this, false)
            .apply {
                (this as TextView).text = this@CMPVendorsActivity.getString(titleRes)
            }
            .let(::addView)
    }

    private fun LinearLayout.addVendorItem(vendor: NetworkConsent, isRed: Boolean) {
        LayoutInflater.from(this@CMPVendorsActivity)
            .inflate(R.layout.com_weldedor_list_item_cmp_vendor, this, false)
            .apply {
                findViewById<TextView>(R.id.name).apply {
                    text = vendor.name
                    setTextColor(
                        ContextCompat.getColor(
                            context,
                            if (isRed) R.color.com_weldedor_color_x3m_red else R.color.com_weldedor_color_on_background
                        )
                    )
                }
                // Copied to a local so the null check below smart-casts it.
                val vendorId = vendor.vendorId
                findViewById<TextView>(R.id.vendorId).apply {
                    // A null id hides the line with GONE, so it takes no space. Otherwise the id's
                    // string form fills the format argument of the vendor id string.
                    if (vendorId == null) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                        text = this@addVendorItem.context.getString(R.string.com_weldedor_string_vendor_id, vendorId.toString())
                    }
                }
            }
            .let(::addView)
    }

    /**
     * The view model is cleared before the scope that collects its flow is cancelled.
     */
    override fun onDestroy() {
        viewModel?.onCleared()
        scope?.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        // The action bar's home/up item closes this screen.
        android.R.id.home -> {
            finish()
            true
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Holds the list view found once at bind time, so the activity does not search for it on each
     * emission.
     */
    private class CMPVendorsActivityBinding private constructor(val networksConsentList: LinearLayout) {
        companion object {
            fun bind(activity: CMPVendorsActivity): CMPVendorsActivityBinding {
                return CMPVendorsActivityBinding(
                    activity.findViewById(R.id.networks_consent_list)
                )
            }
        }
    }

    companion object {
        fun launch(context: Context, isLoomit: Boolean) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating CMPVendorsActivity..." }
            // Writes the flag that onCreate reads, under the same key.
            val intent = Intent(context, CMPVendorsActivity::class.java).apply { putExtra("isLoomit", isLoomit) }
            context.startActivity(intent)
        }
    }
}
