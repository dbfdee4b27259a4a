/*
 * Shows app and SDK identification details on one screen and lets the user share them as a JSON
 * report. On creation it stops early if the SDK check fails. Otherwise it picks a contract: a view
 * model wired from DependencyContainer when that container is initialized, else
 * AppInfoNotInitialized. Two coroutines on a main-dispatcher scope then collect the contract's UI
 * state and its share events. The menu's share item calls onShareClicked, and the event that comes
 * back is turned into a share. onDestroy cancels the scope and clears the contract, and other
 * screens start this one through launch, which passes the isLoomit flag as an intent extra.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.infrastructure.repositories.ConsentRepository
import com.drabenex.xmediator.core.utils.AppDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoContract
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoNotInitialized
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation.AppInfoViewModel
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.utils.checkSdkInitializedOrFinish
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar
import com.weldedor.android.xmediator.core.debuggingsuite.utils.share
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toJsonString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class AppInfoActivity : Activity() {

    /**
     * Stays null until onCreate gets past the SDK check; every use goes through a safe call, so
     * menu clicks or onDestroy after an early finish do nothing.
     */
    private var contract: AppInfoContract? = null
    private var scope: CoroutineScope? = null
    /**
     * Read from the "isLoomit" extra that launch sets; it is false when the extra is absent.
     */
    private var isLoomit: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the check fails, the method returns before scope and contract are assigned, which
        // is why later callbacks must tolerate both being null.
        if (!checkSdkInitializedOrFinish()) return

        // Runs on the main dispatcher so the collectors below can write to views directly.
        scope = CoroutineScope(AppDispatchers().main)
        isLoomit = intent.getBooleanExtra("isLoomit", false)
        setContentView(R.layout.com_weldedor_layout_activity_app_info)
        configureActionBar(
            R.string.com_weldedor_string_app_info_label,
            isLoomit
        )

        // Chosen once per creation; a container that becomes initialized later is not picked up
        // until the activity is recreated.
        contract = if (DependencyContainer.isInitialized()) initializedContract() else notInitializedContract()

        // Each emission rewrites every field, and the views are looked up again on every emission.
        scope?.launch {
            contract?.appInfoUI?.collect { appInfoUI ->

                XMediatorLogger.debug(Category.debuggingSuite) {
                    "App info -> appKey: ${appInfoUI.appKey}, SDK Version: ${appInfoUI.sdkVersion}, " +
                        "App Version: ${appInfoUI.appVersion}, Bundle ID: ${appInfoUI.bundleId}"
                }

                findViewById<TextView>(R.id.app_key)
                    .text = appInfoUI.appKey
                findViewById<TextView>(R.id.sdk_version)
                    .text = appInfoUI.sdkVersion
                findViewById<TextView>(R.id.app_version)
                    .text = appInfoUI.appVersion
                // The Unity row appears only when a version is present; otherwise both the title
                // and the value are set to GONE, so no empty label remains.
                appInfoUI.unityPackageVersion?.let {
                    findViewById<TextView>(R.id.title_unity_package_version)
                        .visibility = android.view.View.VISIBLE
                    findViewById<TextView>(R.id.unity_package_version)
                        .apply {
                            visibility = android.view.View.VISIBLE
                            text = it
                        }
                } ?: run {
                    findViewById<TextView>(R.id.title_unity_package_version)
                        .visibility = android.view.View.GONE
                    findViewById<TextView>(R.id.unity_package_version)
                        .visibility = android.view.View.GONE
                }
                findViewById<TextView>(R.id.bundle_id)
                    .text = appInfoUI.bundleId
                findViewById<TextView>(R.id.user_id)
                    .text = appInfoUI.userId
                findViewById<TextView>(R.id.ifa_id)
                    .text = appInfoUI.ifa
                findViewById<TextView>(R.id.xifa_id)
                    .text = appInfoUI.xIfa
                findViewById<TextView>(R.id.debug_settings)
                    .text = appInfoUI.debugSetting
            }
        }

        // collect suspends until its flow ends, so share events get their own coroutine instead of
        // waiting behind the UI collector.
        scope?.launch {
            contract?.shareAppInfo?.collect { event ->
                share("Integration report", event.toJsonString())
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.com_weldedor_menu_share, menu)
        return true
    }

    override fun onDestroy() {
        // The scope is cancelled before onCleared, so the collectors stop before the contract is
        // cleared.
        scope?.cancel()
        contract?.onCleared()
        super.onDestroy()
    }

    /**
     * Only action_share is handled here; every other item falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == R.id.action_share) {
            contract?.onShareClicked()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    /**
     * xifaProvider and sessionParamsRepository are read through value here, so they are resolved
     * when the contract is built.
     */
    private fun initializedContract(): AppInfoContract =
        AppInfoViewModel(
            getAppInfo = GetAppInfo(
                context = DependencyContainer.context().applicationContext,
                debuggingSuiteRepository = DependencyContainer.debuggingSuiteRepository,
                xIfaProvider = DependencyContainer.xifaProvider.value,
                testDeviceSettingsRepository = DependencyContainer.testDeviceSettingsRepository,
                sessionParamsRepositoryDefault = DependencyContainer.sessionParamsRepository.value,
                consentRepository = ConsentRepository
            )
        )

    private fun notInitializedContract(): AppInfoContract = AppInfoNotInitialized()

    companion object {
        // The extra key must match the one that onCreate reads.
        fun launch(context: Context, isLoomit: Boolean) {
            XMediatorLogger.info(Category.debuggingSuite) { "Creating AppInfoActivity... isLoomit: $isLoomit" }

            context.startActivity(
                Intent(context, AppInfoActivity::class.java)
                    .apply { putExtra("isLoomit", isLoomit) }
            )
        }
    }
}
