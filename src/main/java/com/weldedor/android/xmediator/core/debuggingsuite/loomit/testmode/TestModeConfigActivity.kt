/*
 * Shows a debug screen where test mode is switched on or off and simulated ad behaviour is set up,
 * stored through DeveloperSettingsHelper. onCreate binds the views, attaches the listeners and
 * then loads the saved state, in that order: loading sets widgets whose listeners already expect
 * bound views. While the screen is open, the listeners only change visibility and turn the
 * load-error switch off when an ad format is ticked. Each onPause reads every widget and writes
 * the result back. testModeEnabled keeps the stored flag from load time, and the restart notices
 * compare the switch against it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.utils.configureActionBar

internal class TestModeConfigActivity : Activity() {

    private lateinit var testModeSwitch: Switch
    private lateinit var containerParameters: LinearLayout
    private lateinit var restartRequiredText: TextView
    /**
     * Baseline for the restart notices. It is assigned only in loadCurrentStates, so it keeps the
     * value read when the screen was created, even after onPause has stored a new one.
     */
    private var testModeEnabled = false
    private lateinit var editLoadTime: EditText
    private lateinit var editOpenTime: EditText
    private lateinit var editShowTime: EditText
    private lateinit var editImpressionTime: EditText
    private lateinit var editClickTime: EditText
    private lateinit var editCloseTime: EditText
    private lateinit var editRewardTime: EditText
    private lateinit var editExceptionTime: EditText
    private lateinit var loadErrorSwitch: Switch
    private lateinit var developModeCheck: CheckBox
    private lateinit var presentErrorHeader: LinearLayout
    private lateinit var presentErrorArrow: ImageView
    private lateinit var adFormatContainer: LinearLayout
    private lateinit var interstitialCheck: CheckBox
    private lateinit var rewardedCheck: CheckBox
    private lateinit var appOpenCheck: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.com_weldedor_layout_activity_test_mode_config)
        configureActionBar(
            this,
            R.string.com_weldedor_string_title_test_mode_config,
            showBackButton = true,
            hideToggleButton = false
        )

        // Must run before setupListeners and loadCurrentStates, because both of them dereference
        // the lateinit views.
        bindViews()
        setupListeners()
        // Runs after setupListeners so that restoring the switch and checkbox states fires their
        // listeners, which set the dependent visibilities.
        loadCurrentStates()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // onPause runs whenever the screen leaves the foreground, not only on exit, so the
        // settings are written on every pause. The toast below appears again after each pause
        // while the switch differs from the load-time baseline.
        val newState = testModeSwitch.isChecked
        val stateChanged = (newState != testModeEnabled)
        DeveloperSettingsHelper.setTestModeEnabled(newState)

        if (stateChanged) {
            val messageRes = if (newState) {
                R.string.com_weldedor_string_test_mode_restart_required_enabled
            } else {
                R.string.com_weldedor_string_test_mode_restart_required_disabled
            }
            Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show()
        }

        if (newState) {
            val developerSettingsEnabled = XMediatorToggles.debuggingSuiteDeveloperSettings

            val anyFormatChecked = isAnyAdFormatChecked()
            // Despite the load-error names, these values are passed to the present-error fields.
            // They are filled only when at least one format checkbox is ticked; otherwise all
            // three are null.
            val loadErrorCode = if (anyFormatChecked) 9999 else null
            val loadErrorName = if (anyFormatChecked) "This is a test mode error" else null
            val adFormat = if (anyFormatChecked) {
                val formats = mutableListOf<String>()
                if (interstitialCheck.isChecked) formats.add(AdType.INTERSTITIAL.value)
                if (rewardedCheck.isChecked) formats.add(AdType.REWARDED.value)
                if (appOpenCheck.isChecked) formats.add(AdType.APP_OPEN.value)
                // For example, ticking interstitial and app open gives those two AdType values
                // joined by a comma, always in the order interstitial, rewarded, app open.
                formats.joinToString(",")
            } else null

            if (developerSettingsEnabled) {
                // An empty or non-numeric field yields null rather than throwing. For example,
                // "1500" becomes 1500, but "1.5" or "" becomes null.
                val loadTime = editLoadTime.text.toString().toLongOrNull()
                val openTime = editOpenTime.text.toString().toLongOrNull()
                val showTime = editShowTime.text.toString().toLongOrNull()
                val impressionTime = editImpressionTime.text.toString().toLongOrNull()
                val clickTime = editClickTime.text.toString().toLongOrNull()
                val closeTime = editCloseTime.text.toString().toLongOrNull()
                val rewardTime = editRewardTime.text.toString().toLongOrNull()
                val exceptionTime = editExceptionTime.text.toString().toLongOrNull()
                val developMode = developModeCheck.isChecked
                // The load-error switch produces the same fixed code and name as the present-error
                // configuration, but they are stored in the load-error fields.
                val errorCode = if (loadErrorSwitch.isChecked) 9999 else null
                val errorName = if (loadErrorSwitch.isChecked) "This is a test mode error" else null

                DeveloperSettingsHelper.saveTestLoadParams(
                    loadTime = loadTime,
                    openTime = openTime,
                    showTime = showTime,
                    impressionTime = impressionTime,
                    clickTime = clickTime,
                    closeTime = closeTime,
                    rewardTime = rewardTime,
                    exceptionTime = exceptionTime,
                    loadErrorCode = errorCode,
                    loadErrorName = errorName,
                    presentErrorCode = loadErrorCode,
                    presentErrorName = loadErrorName,
                    developMode = developMode,
                    presentErrorAdFormat = adFormat
                )
            } else {
                // If settings are disabled, only save the present error configuration
                DeveloperSettingsHelper.saveTestLoadParams(
                    loadTime = null,
                    openTime = null,
                    showTime = null,
                    impressionTime = null,
                    clickTime = null,
                    closeTime = null,
                    rewardTime = null,
                    exceptionTime = null,
                    loadErrorCode = null,
                    loadErrorName = null,
                    presentErrorCode = loadErrorCode,
                    presentErrorName = loadErrorName,
                    developMode = false,
                    presentErrorAdFormat = adFormat
                )
            }
        } else {
            // With test mode off, every stored load and present parameter is removed instead of
            // being saved as nulls.
            DeveloperSettingsHelper.clearTestLoadParams()
        }
    }

    private fun bindViews() {
        testModeSwitch = findViewById(R.id.switchTestMode)
        containerParameters = findViewById(R.id.containerParameters)
        restartRequiredText = findViewById(R.id.textRestartRequired)
        editLoadTime = findViewById(R.id.editLoadTime)
        editOpenTime = findViewById(R.id.editOpenTime)
        editShowTime = findViewById(R.id.editShowTime)
        editImpressionTime = findViewById(R.id.editImpressionTime)
        editClickTime = findViewById(R.id.editClickTime)
        editCloseTime = findViewById(R.id.editCloseTime)
        editRewardTime = findViewById(R.id.editRewardTime)
        editExceptionTime = findViewById(R.id.editExceptionTime)
        loadErrorSwitch = findViewById(R.id.switchLoadError)
        developModeCheck = findViewById(R.id.checkDevelopMode)

        presentErrorHeader = findViewById(R.id.headerPresentError)
        presentErrorArrow = findViewById(R.id.arrowPresentError)
        adFormatContainer = findViewById(R.id.containerAdFormat)

        interstitialCheck = findViewById(R.id.checkInterstitial)
        rewardedCheck = findViewById(R.id.checkRewarded)
        appOpenCheck = findViewById(R.id.checkAppOpen)
    }

    private fun setupListeners() {
        // Recomputes all dependent visibility from the new switch state and from the
        // developer-settings toggle, which is read fresh on each change.
        testModeSwitch.setOnCheckedChangeListener { _, isChecked ->
            val developerSettingsEnabled = XMediatorToggles.debuggingSuiteDeveloperSettings

            // Show/hide the present error header
            presentErrorHeader.visibility = if (isChecked) View.VISIBLE else View.GONE

            // If Test Mode disabled, collapse the format container
            if (!isChecked) {
                updateAdFormatContainer(false)
            } else {
                // If enabled, show format container if any format is checked
                if (isAnyAdFormatChecked()) {
                    updateAdFormatContainer(true)
                } else {
                    updateAdFormatContainer(false)
                }
            }

            // Show/hide develop mode checkbox
            developModeCheck.visibility =
                if (developerSettingsEnabled && isChecked) View.VISIBLE else View.GONE

            // Show/hide parameters container
            if (developerSettingsEnabled && isChecked) {
                // The parameters container appears only when developer settings are enabled, test
                // mode is on and develop mode is ticked; every other combination hides it.
                val developModeEnabled = developModeCheck.isChecked
                containerParameters.visibility =
                    if (developModeEnabled) View.VISIBLE else View.GONE
            } else {
                containerParameters.visibility = View.GONE
            }

            // Ticked formats take priority over the load-error switch, so switching test mode on
            // while a format is ticked turns load error off.
            if (isAnyAdFormatChecked()) {
                loadErrorSwitch.isChecked = false
            }

            updateRestartMessage(isChecked)
        }

        // Only changes visibility. The develop-mode value itself is read and saved in onPause.
        developModeCheck.setOnCheckedChangeListener { _, isChecked ->
            containerParameters.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        // Collapses the format list when it is visible and expands it otherwise, using the
        // container's current visibility as the state.
        presentErrorHeader.setOnClickListener {
            val isVisible = adFormatContainer.visibility == View.VISIBLE
            updateAdFormatContainer(!isVisible)
        }

        // Whenever a change leaves at least one format ticked, the load-error switch is cleared,
        // and this includes unticking one format while another stays ticked. No listener works the
        // other way, so turning load error on does not untick the formats.
        val formatListener = { _: View, _: Boolean ->
            if (isAnyAdFormatChecked()) {
                loadErrorSwitch.isChecked = false
            }
        }

        interstitialCheck.setOnCheckedChangeListener(formatListener)
        rewardedCheck.setOnCheckedChangeListener(formatListener)
        appOpenCheck.setOnCheckedChangeListener(formatListener)
    }

    private fun loadCurrentStates() {
        // The saved parameters come back as strings keyed by snake_case names. A missing key gives
        // null, which becomes an empty field.
        val savedParams = DeveloperSettingsHelper.getTestLoadParams()
        testModeEnabled = DeveloperSettingsHelper.testModeEnabled

        // Load time parameters
        editLoadTime.setText(savedParams["load_time"] ?: "")
        editOpenTime.setText(savedParams["open_time"] ?: "")
        editShowTime.setText(savedParams["show_time"] ?: "")
        editImpressionTime.setText(savedParams["impression_time"] ?: "")
        editClickTime.setText(savedParams["click_time"] ?: "")
        editCloseTime.setText(savedParams["close_time"] ?: "")
        editRewardTime.setText(savedParams["reward_time"] ?: "")
        editExceptionTime.setText(savedParams["exception_time"] ?: "")

        // Load error parameters
        val hasLoadErrorParams = savedParams["load_error_code"] != null ||
                                 savedParams["load_error_name"] != null
        // Formats are restored after this line, and their listener may turn the switch back off.
        // So if both were saved, only the formats remain ticked.
        loadErrorSwitch.isChecked = hasLoadErrorParams

        // Present Error parameters
        val adFormatString = savedParams["present_error_ad_format"]
        // A missing value gives an empty list, so every format checkbox ends up unticked.
        val formats = adFormatString?.split(",") ?: emptyList()

        interstitialCheck.isChecked = formats.contains(AdType.INTERSTITIAL.value)
        rewardedCheck.isChecked = formats.contains(AdType.REWARDED.value)
        appOpenCheck.isChecked = formats.contains(AdType.APP_OPEN.value)

        // Only the text "true", in any letter case, restores develop mode; any other value or a
        // missing one gives false.
        developModeCheck.isChecked = savedParams["develop_mode"]?.toBoolean() ?: false
        // setChecked fires the switch listener only if the value actually changes. When the saved
        // flag is false, the listener does not run and the layout's default visibilities stay in
        // place.
        testModeSwitch.isChecked = testModeEnabled

        // The switch was just set to the baseline, so this call always hides the restart notice.
        updateRestartMessage(testModeEnabled)
    }

    private fun updateRestartMessage(currentToggleState: Boolean) {
        // For example, if the stored flag was false and the user turns the switch on, the
        // "enabled" notice appears. Turning it back off makes the values equal again and hides the
        // notice.
        val restartNeeded = (currentToggleState != testModeEnabled)

        if (restartNeeded) {
            restartRequiredText.visibility = View.VISIBLE
            val messageRes = if (currentToggleState) {
                R.string.com_weldedor_string_test_mode_restart_required_message_enabled
            } else {
                R.string.com_weldedor_string_test_mode_restart_required_message_disabled
            }
            restartRequiredText.text = getString(messageRes)
        } else {
            restartRequiredText.visibility = View.GONE
        }
    }

    private fun isAnyAdFormatChecked(): Boolean {
        return interstitialCheck.isChecked || rewardedCheck.isChecked || appOpenCheck.isChecked
    }

    /**
     * Keeps the arrow in step with the list: it points up when the list is expanded and down when
     * it is collapsed.
     */
    private fun updateAdFormatContainer(isVisible: Boolean) {
        adFormatContainer.visibility = if (isVisible) View.VISIBLE else View.GONE

        presentErrorArrow.setImageResource(
            if (isVisible) R.drawable.com_weldedor_drawable_arrow_up
            else R.drawable.com_weldedor_drawable_arrow_down
        )
    }

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, TestModeConfigActivity::class.java)
            // NEW_TASK lets the screen be started from a Context that is not an Activity, such as
            // the application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
