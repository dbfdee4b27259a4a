/*
 * A floating label view that shows a board cell's item name and a status line, placed over that
 * cell's screen position. update stores the cell and the display mode, then calls refresh. refresh
 * either fills the labels, stamps the time and repositions the view, or hides it. show and hide
 * change visibility only when canSeeMe differs, and canSeeMe mirrors the current state. Subclasses
 * can override the layout resource, its size and whether it may appear while a confirm view is
 * attached.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ItemDetailsView;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

public class ItemDetailsViewBase extends FrameLayout {
	protected Cell					cell;
	/**
	 * Seconds since the epoch at the last successful refresh; timeSinceLastUpdate measures from
	 * it.
	 */
	protected int					lastUpdated;

	protected TextView				nameLabel;
	protected TextView				visitorNameLabel;
	protected TextView				percentLabel;
	
	/**
	 * Tracks whether the view is currently shown, so show and hide skip redundant visibility
	 * changes.
	 */
	protected boolean				canSeeMe;
	/**
	 * When set, only the visitor label is shown; both labels still receive the item name.
	 */
	protected boolean				onlyDetails;

	
	public ItemDetailsViewBase(Context context) 
	{
		super(context);
		init();
	}

	public ItemDetailsViewBase(Context context, AttributeSet attrset) 
	{
		super(context, attrset);
		init();
	}
	
	public static ItemDetailsView instance() {
		return CallCenter.getGameActivity().getItemDetailsView();
	}

	/**
	 * The width and height are in density-independent units; updatePosition multiplies them by the
	 * display density to center the view.
	 */
	protected int getLayoutHeight() {
		return 51;
	}

	protected int getLayoutWidth() {
		return 146;
	}

	protected int getLayout() {
		return R.layout.item_details_view;
	}

	public boolean canRefresh() {
		return this.cell != null;
	}
	
	public Cell cell() {
		return this.cell;
	}

	protected boolean canShowWithConfirmView() {
		return false;
	}

	/**
	 * Items with id 2 or 3 never show. On a foreign board, the view hides when the cell can be
	 * watered and the foreign profile has water above 0. On the own board, it hides when the cell
	 * is harvestable, or a confirm view holds a cell and the subclass disallows that. It also
	 * hides when a secondary item is present, unless preprocessing is complete, progress is under
	 * 1 and the cell is alive.
	 */
	protected boolean detailsShouldShow() {
		Cell cell = this.cell();
		if (cell == null)
			return false;

		if (GameContext.instance().isCurrentBoardForeign()) {
			if (cell.canWater() && GameContext.instance().foreignProfileInfo.water > 0)
			{
				return false;
			}
			if (cell.itemId == 2 || cell.itemId == 3)
			{
				return false;
			}
		}
		else {
			if (cell.itemId == 2 ||
			    cell.itemId == 3 ||
			    cell.canHarvest() ||
				(cell.secondaryItemId != 0 && !(cell.isPreprocessingCompleted() &&
						cell.percentCompleted() < 1 && !cell.isDead())) ||
				(!canShowWithConfirmView() && ConfirmModel.instance().getAttachedCell() != null))
			{
				return false;
			} 
		}
		
		return true;
	}

	/**
	 * Called from both constructors, so a subclass override of getLayout runs before that
	 * subclass's own fields are initialized.
	 */
	protected void init() {

		S8LayoutInflater.getInflater(getContext()).inflate(getLayout(), this, true);
		nameLabel = (TextView) this.findViewById(R.id.name_label);
		visitorNameLabel = (TextView) this.findViewById(R.id.visitor_name_label);
		percentLabel = (TextView) this.findViewById(R.id.percentage_label);
	}

	/**
	 * Projects the cell point, raised by the item's detail offset and shifted by its offset, to
	 * the screen, then subtracts half the scaled size. Example: at density 2, it subtracts 146
	 * pixels from x and 51 from y.
	 */
	protected void updatePosition() {
		Vertex offsetDetail = Vertex.make(0, cell.getItem().getOffsetDetail(), 0);

		float scale = getResources().getDisplayMetrics().density;

		CGPoint cgpoint = DriveEngine.currentScene.screenCoordinatesForVertex(cell.getPoint().add(offsetDetail).add(
				cell.getItem().getOffset()));
		cgpoint.x -= getLayoutWidth() *scale / 2;
		cgpoint.y -= getLayoutHeight() *scale / 2;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		lp.setMargins((int) cgpoint.x, (int) cgpoint.y, 0, 0);
		this.setLayoutParams(lp);
	}

	public void hide() {
		if (this.canSeeMe) {
			this.setVisibility(GONE);
			this.canSeeMe = false;
		}
	}

	/**
	 * Refreshing never makes the view visible itself; show does that. A missing cell, or one that
	 * should not show, hides the view.
	 */
	public void refresh() {
		if (this.canRefresh()) {
			if (detailsShouldShow()) {
				refreshData();
				this.lastUpdated = (int) (System.currentTimeMillis() / 1000L);
				this.updatePosition();
			} else {
				this.hide();
			}
		} else {
			this.hide();
		}
	}

	protected void refreshData() {

		Cell cell = cell();
		String status;

		// Completion is checked first, so a dead cell at 100% reads "Ready to Harvest". "Under
		// construction" needs flag bit 8 and fewer than 30 seconds since start.
		if (cell.percentCompleted() >= 1.0f) {
			status = "Ready to Harvest";
		} else if (cell.isDead()) {
			status = "Withered";
		} else if (cell.getItem().showsConstruction() && (cell.flags & 8) != 0 && cell.secondsSinceStart() < 30) {
			status = "Under construction";
		} else if (cell.getItem().maturity > 0) {
			status = StringUtil.shortTimeRemainingString(cell.secondsToMaturity());
		} else {
			status = "";
		}

		if (this.onlyDetails) {
			visitorNameLabel.setVisibility(VISIBLE);
			nameLabel.setVisibility(INVISIBLE);
			percentLabel.setVisibility(INVISIBLE);
		} else {
			visitorNameLabel.setVisibility(INVISIBLE);
			nameLabel.setVisibility(VISIBLE);
			percentLabel.setVisibility(VISIBLE);
		}
		nameLabel.setText(cell.getItem().name);
		visitorNameLabel.setText(cell.getItem().name);
		percentLabel.setText(status);

	}

	public void setCell(Cell value) {
		this.cell = value;
	}

	/**
	 * Shows the view only when it is hidden, should show and has a cell.
	 */
	public void show() {
		if (!this.canSeeMe && detailsShouldShow() && this.canRefresh()) {
			this.setVisibility(VISIBLE);
			this.canSeeMe = true;
		}
	}

	public boolean showing() {
		return this.canSeeMe;
	}

	public int timeSinceLastUpdate() {
		return (int) ((System.currentTimeMillis()) / 1000L - lastUpdated);
	}

	public void update(Cell value) {
		update(value, false);
	}

	public void update(Cell value, boolean onlyDetails) {
		this.setCell(value);
		this.onlyDetails = onlyDetails;
		this.refresh();
	}

}
