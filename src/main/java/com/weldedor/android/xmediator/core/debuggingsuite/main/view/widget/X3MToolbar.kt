/*
 * A horizontal, vertically centred toolbar that inflates its own layout into itself and applies
 * the title, back-arrow flag and background colour given as XML attributes. The title and
 * navigation button are looked up by id on each access, and callers change them through setTitle,
 * setNavigationAction and showNavigationAsArrow. Action buttons go through a small builder:
 * buttons() clears the container and buttonsList, then runs the Buttons block, whose button()
 * calls append configured Button objects to that list, and then inflates one ImageView per entry.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R

class X3MToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Kotlin runs initialisers in declaration order, so this block runs before buttonsList below
     * is set up and must not call buttons().
     */
    init {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // Attaches the layout's views to this LinearLayout, so the findViewById lookups below only
        // work after this line.
        inflate(context, R.layout.com_weldedor_layout_toolbar, this)

        context.obtainStyledAttributes(
            attrs,
            R.styleable.X3MToolbar,
            defStyleRes,
            0
        ).apply {
            getString(R.styleable.X3MToolbar_title)?.let { setTitle(it) }
            if (getBoolean(R.styleable.X3MToolbar_showNavigationAsArrow, false)) {
                showNavigationAsArrow()
            }
            // A colour of 0 counts as unset, so a fully transparent value in XML leaves the
            // default background.
            getColor(R.styleable.X3MToolbar_color, 0).takeIf { it != 0 }?.let { color ->
                setBackgroundColor(color)
            }
        }.recycle()
    }

    /**
     * Not cached: every read runs findViewById again.
     */
    private val navigationButton: ImageView
        get() = findViewById(R.id.navigationButton)

    private val title: TextView
        get() = findViewById(R.id.title)

    // Holds the buttons registered by the latest buttons() call.
    private val buttonsList: MutableList<Button> = mutableListOf()

    /**
     * Empties the container, then adds one view per button of this call in the order they were
     * registered.
     */
    fun buttons(buttons: Buttons.() -> Unit) {
        val buttonsSection = findViewById<LinearLayout>(R.id.buttonsContainer)
        buttonsSection.removeAllViews()

        buttonsList.clear()
        Buttons().apply(buttons)

        buttonsList.forEach { button ->
            val buttonView = LayoutInflater.from(context).inflate(
                R.layout.com_weldedor_layout_toolbar_button,
                buttonsSection,
                false
            ) as ImageView

            // Without an id, the inflated layout's own id stays on the view.
            button.id?.let { buttonView.id = it }
            button.icon?.let { buttonView.setImageResource(it) }
            button.contentDescription?.let { res ->
                buttonView.contentDescription = buttonView.context.getString(res)
            }
            // Reads action when the view is clicked, not when the view is built.
            buttonView.setOnClickListener { button.action.invoke() }

            buttonsSection.addView(buttonView)
        }
    }

    inner class Buttons {
        fun button(
            buttonBuilder: Button.() -> Unit
        ) {
            // Button and Buttons are inner classes, so this adds to the owning toolbar's
            // buttonsList.
            Button()
                .apply(buttonBuilder)
                .let(buttonsList::add)
        }
    }

    inner class Button {
        @IdRes
        var id: Int? = null

        @DrawableRes
        var icon: Int? = null

        @StringRes
        var contentDescription: Int? = null

        var action: () -> Unit = { /* no op */ }
    }

    fun setNavigationAction(action: () -> Unit) {
        navigationButton.setOnClickListener { action.invoke() }
    }

    fun setTitle(title: String) {
        this.title.text = title
    }

    fun showNavigationAsArrow() {
        navigationButton.apply {
            setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.com_weldedor_drawable_baseline_arrow_back
                )
            )
            visibility = View.VISIBLE
        }
    }
}
