/*
 * Renders each A/B test as a card that can be expanded or collapsed, holding one inflated view per
 * group. updateData replaces the list and redraws every row. Tapping a card flips the expanded
 * flag directly on the shared ABTestUI object, then asks the adapter to rebind that position so
 * visibility and arrow rotation follow the flag. Tapping a group passes the test id and the group
 * to onGroupClickListener. Group rows and mediator icons are rebuilt from scratch on each bind.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABGroupUI
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation.ABTestUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite

internal class ABTestAdapter : RecyclerView.Adapter<ABTestAdapter.ABTestViewHolder>() {

    private val items = mutableListOf<ABTestUI>()
    /**
     * Read at bind time and handed to each holder, so a listener set later only reaches rows bound
     * afterwards; when null, group taps are just logged.
     */
    var onGroupClickListener: ((Int, ABGroupUI) -> Unit)? = null

    fun updateData(updatedABTests: List<ABTestUI>) {
        XMediatorLogger.debug(Category.debuggingSuite) { "ABTestAdapter - updateData: ${updatedABTests.size}" }
        // The list is cleared and refilled, not replaced by the caller's list, so later changes to
        // the caller's list do not leak in.
        items.clear()
        items.addAll(updatedABTests)
        // Redraws every row, because no item-level diff is computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ABTestViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.com_weldedor_ab_test_item, parent, false)
        return ABTestViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ABTestViewHolder, position: Int) {
        val currentAbTest = items[position]
        // The callback captures the position at bind time; notifyItemChanged then rebinds that row
        // so the new expanded value is drawn.
        holder.bind(abTest = currentAbTest, onClickCallback = {
            notifyItemChanged(position)
        }, onGroupClickCallback = onGroupClickListener)
    }


    /**
     * Looks up the views once per inflated item view and reuses them for every bind.
     */
    class ABTestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.testTitle)
        private val detailsLayout: HorizontalScrollView = itemView.findViewById(R.id.detailsLayout)
        private val separator: View = itemView.findViewById(R.id.separator)
        private val groupsContainer: LinearLayout = itemView.findViewById(R.id.groups)
        private val arrowDown: ImageView = itemView.findViewById(R.id.arrowDown)
        private val userGroupText: TextView = itemView.findViewById(R.id.userGroup)
        private val forcedPill: TextView = itemView.findViewById(R.id.forcedPill)
        fun bind(
            abTest: ABTestUI,
            onClickCallback: () -> Unit,
            onGroupClickCallback: ((Int, ABGroupUI) -> Unit)? = null
        ) {
            titleView.text = abTest.name
            // The label uses defaultUserGroup, while group highlighting below is driven by
            // abTest.userGroup.
            userGroupText.text = "Your original group is ${abTest.defaultUserGroup.uppercase()}"

            // The text, the details and the separator are all shown or hidden together by the same
            // expanded flag.
            userGroupText.isVisible = abTest.expanded
            detailsLayout.isVisible = abTest.expanded
            separator.isVisible = abTest.expanded

            arrowDown.rotation = if (abTest.expanded) 90f else 0f

            forcedPill.isVisible = abTest.hasForcedGroup()

            // Recycled holders still hold the previous test's group views, so without this the
            // groups would pile up.
            groupsContainer.removeAllViews()
            abTest.groups.forEach { groupUi ->
                addGroupView(
                    groupUi = groupUi,
                    defaultUserGroup = abTest.userGroup,
                    onGroupClickCallback = onGroupClickCallback,
                    abTestId = abTest.id,
                    hasForcedGroup = abTest.hasForcedGroup()
                )
            }

            // The listener is replaced on each bind, so it always acts on the test currently shown
            // in this holder.
            itemView.setOnClickListener {
                if (abTest.expanded) {
                    collapse(abTest)
                } else {
                    expand(abTest)
                }
                onClickCallback()
            }
        }

        private fun expand(item: ABTestUI) {
            XMediatorLogger.info(Category.debuggingSuite) { "Expanding view for ABTest: ${item.name}" }
            // Only changes the model; the view is redrawn when onClickCallback triggers a rebind.
            item.expanded = true

        }

        private fun collapse(item: ABTestUI) {
            XMediatorLogger.info(Category.debuggingSuite) { "Collapsing view for ABTest: ${item.name}" }
            item.expanded = false
        }

        private fun addGroupView(
            groupUi: ABGroupUI,
            defaultUserGroup: String,
            onGroupClickCallback: ((Int, ABGroupUI) -> Unit)? = null,
            abTestId: Int,
            hasForcedGroup: Boolean
        ) {
            val groupView =
                LayoutInflater.from(itemView.context).inflate(R.layout.com_weldedor_ab_test_group, groupsContainer, false)

            val container: LinearLayout = groupView.findViewById(R.id.abTestGroupContainer)
            val title: TextView = groupView.findViewById(R.id.groupTitle)
            val letter: TextView = groupView.findViewById(R.id.groupLetter)
            val percentage: TextView = groupView.findViewById(R.id.variationPercentage)
            val groupForcedPill: TextView = groupView.findViewById(R.id.forcedPill)
            val iconsContainer: LinearLayout = groupView.findViewById(R.id.mediatorIconsContainer)

            // INVISIBLE rather than GONE keeps the pill's space, so group layouts stay aligned
            // whether or not they are forced.
            groupForcedPill.visibility = if (groupUi.isForced) View.VISIBLE else View.INVISIBLE
            // Only a name equal to "a" in any case becomes the control group; for example, "B"
            // gets "Variant Group".
            title.text = when (groupUi.name.lowercase()) {
                "a" -> "Control Group"
                else -> "Variant Group"
            }
            letter.text = groupUi.name.uppercase()
            percentage.text = "${groupUi.percent}%"

            // A forced group takes precedence over the user's own group
            val isSelectedGroup = if (hasForcedGroup) {
                groupUi.isForced
            } else {
                // This is a case-insensitive substring check: with userGroup "b", a group named
                // "B" is highlighted.
                groupUi.name.contains(defaultUserGroup, ignoreCase = true)
            }
            container.setBackgroundResource(
                if (isSelectedGroup) {
                    R.drawable.com_weldedor_drawable_ab_test_group_selected_background
                } else {
                    R.drawable.com_weldedor_drawable_ab_test_group_background
                }
            )

            // Removes any icons before adding this group's mediator images.
            iconsContainer.removeAllViews()
            groupUi.mediatorsImages.forEach { icon ->
                val imageView = ImageView(itemView.context)
                imageView.setImageResource(icon.resourceName)
                // Converts 28 dp to pixels, for example 28 × 2.0 density = 56 px. The margins on
                // the next line are raw pixels.
                val size = (28 * itemView.context.resources.displayMetrics.density).toInt()
                val params = LinearLayout.LayoutParams(size, size)
                params.setMargins(4, 0, 4, 0)
                imageView.layoutParams = params
                iconsContainer.addView(imageView)
            }

            groupsContainer.addView(groupView)

            groupView.setOnClickListener {
                XMediatorLogger.debug(Category.debuggingSuite) { "Group clicked: ${groupUi.name}" }
                // With no callback set, the tap is only logged.
                onGroupClickCallback?.invoke(abTestId, groupUi)
            }
        }
    }
}
