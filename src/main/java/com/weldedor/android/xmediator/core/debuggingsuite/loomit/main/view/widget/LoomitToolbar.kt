/*
 * A horizontal toolbar view that inflates its own layout and then applies a title, a back arrow
 * and a background color from X3MToolbar XML attributes. Callers wire the navigation click with
 * setNavigationAction and build the trailing action buttons through the buttons DSL. That DSL
 * fills the shared buttonsList, which is then turned into one ImageView per entry. The title and
 * navigation views are looked up on every access, so they work only after init has inflated the
 * layout.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R

class LoomitToolbar @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0,
	defStyleRes: Int = 0
): LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

	/**
	 * A mutable spec for one action button; a null field leaves the inflated view's default in
	 * place.
	 */
	inner class Button {
		var id: Int? = null
		@DrawableRes var icon: Int? = null
		@StringRes var contentDescription: Int? = null
		var action: () -> Unit = {}
	}

	inner class Buttons {
		fun button(buttonBuilder: Button.() -> Unit) {
			buttonsList.add(
				Button().apply(buttonBuilder)
			)
		}
	}

	private val buttonsList = mutableListOf<Button>()

	private val navigationButton: ImageView
		get() = findViewById(R.id.navigationButton)

	private val titleView: TextView
		get() = findViewById(R.id.title)

	init {
		orientation = HORIZONTAL
		gravity = Gravity.CENTER_VERTICAL
		View.inflate(context, R.layout.com_weldedor_layout_toolbar, this)

		// The TypedArray must be recycled after the reads below, so recycle stays last in this
		// block.
		context.obtainStyledAttributes(attrs, R.styleable.X3MToolbar, defStyleRes, 0).run {
			getString(R.styleable.X3MToolbar_title)?.let { title ->
				setTitle(title)
			}
			if (getBoolean(R.styleable.X3MToolbar_showNavigationAsArrow, false)) {
				showNavigationAsArrow()
			}
			val bgColor = getColor(R.styleable.X3MToolbar_color, 0)
			// A color value of 0 counts as unset, so an XML color that resolves to 0 leaves the
			// background unchanged.
			if (bgColor != 0) {
				setBackgroundColor(bgColor)
			}
			recycle()
		}
	}

	fun setTitle(title: String) {
		titleView.text = title
	}

	fun showNavigationAsArrow() {
		navigationButton.run {
			setImageDrawable(ContextCompat.getDrawable(context, R.drawable.com_weldedor_drawable_baseline_arrow_back))
			visibility = VISIBLE
		}
	}

	fun setNavigationAction(action: () -> Unit) {
		// Setting a new action replaces the previous click listener rather than adding a second
		// one.
		navigationButton.setOnClickListener {
			action()
		}
	}

	fun buttons(buttons: Buttons.() -> Unit) {
		val container = findViewById<LinearLayout>(R.id.buttonsContainer)
		// Clearing both the views and the list makes each call replace the buttons instead of
		// appending to earlier ones.
		container.removeAllViews()

		buttonsList.clear()
		// Each button() call in the DSL appends to buttonsList, so the list is complete before the
		// loop below runs.
		Buttons().apply(buttons)
		buttonsList.forEach { button ->
			button.run {
				// Inflating with attachToRoot false keeps the container's layout params, and the
				// view is added explicitly at the end.
				val buttonView = LayoutInflater.from(context).inflate(
					R.layout.com_weldedor_layout_toolbar_button,
					container,
					false
				) as ImageView

				id?.let { buttonView.id = it }
				icon?.let { buttonView.setImageResource(it) }
				contentDescription?.let { buttonView.contentDescription = buttonView.context.getString(it) }
				buttonView.setOnClickListener { action() }
				container.addView(buttonView)
			}
		}
	}
}
