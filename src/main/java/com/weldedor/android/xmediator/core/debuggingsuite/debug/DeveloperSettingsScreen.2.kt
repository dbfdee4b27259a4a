package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.Dependencies
import com.weldedor.android.xmediator.core.debuggingsuite.utils.toPx

/**
 * Builds a switch that toggles the override and a radio group that picks its value. A null
 * override means the override is disabled, so the group starts hidden.
 */
private fun buildOverrideTestModeSection(screen: LinearLayout) {
    val currentOverride = DeveloperSettingsHelper.getOverrideTestMode()
    val isOverrideEnabled = currentOverride != null

    // Create the section container
    val sectionContainer = LinearLayout(screen.context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(8.toPx(), 8.toPx(), 8.toPx(), 8.toPx())
    }

    // Create switch and controls row
    val checkboxRow = LinearLayout(screen.context).apply {
        orientation = LinearLayout.HORIZONTAL

        // Give the row a ripple background
        val typedValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
        setBackgroundResource(typedValue.resourceId)
    }

    val textLayout = LinearLayout(screen.context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1f
        )
    }

    val titleTextView = TextView(screen.context).apply {
        text = "Override Test Flag"
        setTextAppearance(android.R.style.TextAppearance_Medium)
        setTextColor(
            ContextCompat.getColor(
                context,
                R.color.com_weldedor_color_on_background
            )
        )
    }

    val subtitleTextView = TextView(screen.context).apply {
        text = "Enable to override the test flag. Reopen the app for changes to take effect"
        setTextAppearance(android.R.style.TextAppearance_Small)
        setTextColor(
            ContextCompat.getColor(
                context,
                R.color.com_weldedor_color_on_background
            )
        )
    }

    textLayout.addView(titleTextView)
    textLayout.addView(subtitleTextView)

    // Override selection radiogroup
    val overrideOptionsGroup = RadioGroup(screen.context).apply {
        orientation = RadioGroup.VERTICAL
        setPadding(32.toPx(), 8.toPx(), 8.toPx(), 8.toPx())
        visibility = if (isOverrideEnabled) View.VISIBLE else View.GONE
    }

    // Force ON radio button
    val forceOnRadioButton = RadioButton(screen.context).apply {
        text = "Force Test Mode ON"
        setTextColor(ContextCompat.getColor(context, R.color.com_weldedor_color_on_background))
        id = View.generateViewId()
        // Exactly one button starts checked when an override is stored; when it is null, neither
        // is checked.
        isChecked = currentOverride == true
    }

    // Force OFF radio button
    val forceOffRadioButton = RadioButton(screen.context).apply {
        text = "Force Test Mode OFF"
        setTextColor(ContextCompat.getColor(context, R.color.com_weldedor_color_on_background))
        id = View.generateViewId()
        isChecked = currentOverride == false
    }

    overrideOptionsGroup.addView(forceOnRadioButton)
    overrideOptionsGroup.addView(forceOffRadioButton)

    // RadioGroup selection listener
    overrideOptionsGroup.setOnCheckedChangeListener { _, checkedId ->
        when (checkedId) {
            forceOnRadioButton.id -> {
                DeveloperSettingsHelper.setOverrideTestMode(true)
                Toast.makeText(
                    screen.context,
                    "Test flag will be forced ON. Reopen the app for changes to take effect.",
                    Toast.LENGTH_LONG,
                ).show()
            }

            forceOffRadioButton.id -> {
                DeveloperSettingsHelper.setOverrideTestMode(false)
                Toast.makeText(
                    screen.context,
                    "Test flag will be forced OFF. Reopen the app for changes to take effect.",
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }

    // Switch to enable/disable override
    val overrideSwitch = Switch(screen.context).apply {
        isChecked = isOverrideEnabled
        setOnCheckedChangeListener { _, isChecked ->
            overrideOptionsGroup.visibility = if (isChecked) View.VISIBLE else View.GONE

            if (isChecked) {
                // If enabling override and no radio button is selected, select the first one
                if (overrideOptionsGroup.checkedRadioButtonId == -1) {
                    forceOnRadioButton.isChecked = true
                    DeveloperSettingsHelper.setOverrideTestMode(true)
                    Toast.makeText(
                        context,
                        "Override enabled. Test flag will be forced ON. Reopen the app for changes to take effect.",
                        Toast.LENGTH_LONG,
                    ).show()
                }
            } else {
                // If disabling override, clear the selection and the override
                overrideOptionsGroup.clearCheck()
                DeveloperSettingsHelper.setOverrideTestMode(null)
                Toast.makeText(
                    context,
                    "Override disabled. Using default test flag behavior. Reopen the app for changes to take effect.",
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    checkboxRow.addView(textLayout)
    checkboxRow.addView(overrideSwitch)

    sectionContainer.addView(checkboxRow)

    sectionContainer.addView(overrideOptionsGroup)

    screen.addView(sectionContainer)
}

private fun addTitle(screen: LinearLayout, title: String) {
    val titleView = TextView(screen.context).apply {
        setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_background_custom))
        setTextColor(ContextCompat.getColor(context, R.color.com_weldedor_color_on_background))
        setPadding(16.toPx(), 8.toPx(), 16.toPx(), 8.toPx())
        text = title
    }
    screen.addView(titleView)
}

/**
 * Reads the Google Mobile Ads application id from the manifest meta-data.
 */
private fun getGoogleAppId(context: Context) =
    Dependencies.packageManagerService.getAppInfoMetaDataFrom(context, "com.google.android.gms.ads.APPLICATION_ID")

// Calls the Yandex adapter's openDebugPanel through reflection
private fun openYandexDebugPanel(activity: Activity) {
    // Reflection keeps this module free of a compile-time dependency on the Yandex adapter. If
    // that adapter is absent, Class.forName throws ClassNotFoundException to the caller.
    Class.forName("com.drabenex.xmediator.mediation.yandex.utils.UtilsKt")
        .getMethod("openDebugPanel", Context::class.java)
        .invoke(null, activity)
}

/**
 * Plain action row. The spinner selection is ignored, so callers that don't need a choice get a
 * simple click handler.
 */
private fun addActionItem(
    screen: LinearLayout,
    primaryText: String,
    secondaryText: String,
    onClick: () -> Unit,
    selectables: Set<String>,
) {
    // An empty selectables set keeps the spinner hidden.
    addActionSelectableItem(screen, primaryText, secondaryText, { _, _ -> onClick() }, selectables)
}

private fun addActionSelectableItem(
    screen: LinearLayout,
    primaryText: String,
    secondaryText: String,
    onClick: (View, String?) -> Unit,
    selectables: Set<String>,
) {
    val itemView = View.inflate(screen.context, R.layout.com_weldedor_simple_list_item, null)
    with(itemView.findViewById<TextView>(R.id.text1)) {
        text = primaryText
        setTextColor(
            ContextCompat.getColor(
                context,
                R.color.com_weldedor_color_on_background
            )
        )
    }
    with(itemView.findViewById<TextView>(R.id.text2)) {
        text = secondaryText
        setTextColor(
            ContextCompat.getColor(
                context,
                R.color.com_weldedor_color_on_background
            )
        )
    }
    // Obtain the selectableItemBackground drawable from the theme
    val typedValue = TypedValue()
    itemView.context.theme.resolveAttribute(
        android.R.attr.selectableItemBackground,
        typedValue,
        true
    )

    // Apply the ripple backgroundResource to the item view
    itemView.setBackgroundResource(typedValue.resourceId)
    // Defaults to the first entry, so a click before any spinner event still passes a value. With
    // an empty set the value is null.
    var selectedItem = selectables.firstOrNull()
    if (selectables.isNotEmpty()) {
        with(itemView.findViewById<Spinner>(R.id.spinner)) {
            visibility = View.VISIBLE
            adapter = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_item,
                selectables.toList()
            )
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    // The position indexes the same iteration order that the adapter's toList
                    // used, so elementAt returns the shown label.
                    selectedItem = selectables.elementAt(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }
    // The lambda reads selectedItem at click time, so it receives the latest spinner choice.
    itemView.setOnClickListener { _ ->
        onClick(itemView, selectedItem)
    }
    screen.addView(itemView)
}

fun copyToClipboard(context: Context, text: String) {
    val clipboardManager =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clipData = ClipData.newPlainText("Copied Text", text)
    clipboardManager.setPrimaryClip(clipData)

    // Only show a toast on API level 32 and lower
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
        Toast.makeText(context, "'${"Copied Text"}' copied to clipboard", Toast.LENGTH_SHORT)
            .show()
    }
}
