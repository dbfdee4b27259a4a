/*
 * Draws the billboard ad as two stacked billboard primitives, a frame and the ad picture, both
 * created lazily from the model's current ad. refresh shows or hides both by the model's
 * shouldShow and then moves them to a spot just north of the board and its expansions.
 * billboardList appends the visible primitives to the renderer's list after those of the base
 * class. dealloc releases whatever primitives were created.
 */
package com.belratix.dolphin.promotion.view;

import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.promotion.model.PromotionAdBillboard;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.dolphin.view.FarmBillboardPrimitive;

public class PromotionAdBillboardDriveStar extends DriveStar
{
	private FarmBillboardPrimitive billboard;
	private FarmBillboardPrimitive adBillboard;
	private PromotionAdBillboard ad;

	public PromotionAdBillboardDriveStar(DriveModel model)
	{
		super(model);
	}

	public void dealloc()
	{
		// Either primitive may be null if no ad ever loaded.
		if (this.billboard != null)
		{
			this.billboard.ownerRelease();
			this.billboard.dealloc();
		}
		if (this.adBillboard != null)
		{
			this.adBillboard.ownerRelease();
			this.adBillboard.dealloc();
		}
		super.dealloc();
	}

	public int billboardList(BillboardPrimitive[] list)
	{
		// The caller's array must have room for up to two more entries beyond what the base class
		// adds.
		int count = super.billboardList(list);

		if (this.billboard != null && !this.billboard.isHidden())
		{
			list[count] = this.billboard;
			count++;
		}

		if (this.adBillboard != null && !this.adBillboard.isHidden())
		{
			list[count] = this.adBillboard;
			count++;
		}

		return count;
	}

	public void refresh()
	{
		PromotionAdBillboardModel model = (PromotionAdBillboardModel)this.model;
		// Calling the accessors creates the primitives the first time an ad is available, so
		// refresh is also what builds them.
		if (this.billboard() != null)
		{
			this.billboard().setHidden(!model.shouldShow());
		}

		if (this.adBillboard() != null)
		{
			this.adBillboard().setHidden(!model.shouldShow());
		}

		updatePosition();
	}

	private void updatePosition()
	{
		// The north boundary is the largest top edge (y + height) among the board, the in-progress
		// expansion and the next expansion. For example, a board with y 0 and height 1200 and a
		// next expansion with y 1200 and height 600 give 1800.
		Rect boardRect = GameContext.instance().currentBoard().boundingBox();
		float norhtBoundary = boardRect.y + boardRect.height;

		Rect progressExpansionRect = new Rect();
		if (Board.currentBoard().incompleteUserExpansion() != null)
		{
			progressExpansionRect = Board.currentBoard().incompleteUserExpansion().expansion().rect();
		}
		norhtBoundary = Math.max(
			norhtBoundary,
			progressExpansionRect.y + progressExpansionRect.height);
		
		Rect nextExpansionRect = new Rect();
		if (Board.currentBoard().nextExpansion() != null)
		{
			nextExpansionRect = Board.currentBoard().nextExpansion().rect();
		}

		norhtBoundary = Math.max(
			norhtBoundary,
			nextExpansionRect.y + nextExpansionRect.height);
		float northLimit = norhtBoundary;

		// Half of the board's right edge x + width; with x 0 and width 2400 this is 1200.
		float midX = (boardRect.x + boardRect.width) / 2.0f;

		// Dividing by 120 turns board units into scene units. With midX 1200 and boundary 1800, x
		// = 10 + offsetX and z = 15 + 1.5 + offsetZ = 16.5 + offsetZ.
		float x = (midX / 120) + (this.ad() == null ? 0 : this.ad().offsetX);
		float z = (northLimit / 120) + 1.5f + (this.ad() == null ? 0 : this.ad().offsetZ);

		if(this.billboard() != null)
		{
			this.billboard().setPosition(Vertex.make(x, 0, z));
		}
		if(this.adBillboard() != null)
		{
			this.adBillboard().setPosition(Vertex.make(x, 0, z));
		}
	}

	// ---------------------------------------------------------------------------------------------------
	// Accessors
	// ---------------------------------------------------------------------------------------------------

	public PromotionAdBillboard ad()
	{
		PromotionAdBillboardModel model = (PromotionAdBillboardModel)this.model;
		return model.ad();
	}

	private FarmBillboardPrimitive adBillboard()
	{
		// Built once; a later change of ad does not change its size or texture.
		if (this.adBillboard == null && this.ad() != null)
		{
			this.adBillboard = new FarmBillboardPrimitive(this);
			this.adBillboard.width = this.ad().width;
			this.adBillboard.height = this.ad().height;
			this.adBillboard.setTextureFile(this.ad().billboardAdTexture);
			this.adBillboard.layer = 100;
			// Both primitives share layer 100; priority 2 orders the ad picture relative to the
			// frame's priority 1.
			this.adBillboard.priority = 2;
		}
		return this.adBillboard;
	}

	private FarmBillboardPrimitive billboard()
	{
		if (this.billboard == null && this.ad() != null)
		{
			this.billboard = new FarmBillboardPrimitive(this);
			this.billboard.width = this.ad().width;
			this.billboard.height = this.ad().height;
			this.billboard.layer = 100;
			this.billboard.priority = 1;

			this.billboard.setTextureFile(this.ad().billboardFrameTexture);
		}
		return this.billboard;
	}

}
