/*
 * Shows six arrow billboards along two edges of the allowed board area while the OnBoardExpansion
 * model says arrows should show. On first use, refresh builds the arrows from the onBoardExpansion
 * config. It then syncs their hidden state with the model and the promotion billboard, and moves
 * them whenever the allowed size in blocks changes. currentWidth and currentHeight cache the size
 * last used for placement, and -1 forces placement after setup.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;

import java.util.Vector;

public class OnBoardExpansionDriveStar extends DriveStar 
{
	protected Vector<BillboardPrimitive> arrows = new Vector<BillboardPrimitive>(6);
	protected boolean arrowsVisible = false;
	protected int currentWidth = -1;
	protected int currentHeight = -1;
	
	public OnBoardExpansionDriveStar(DriveModel model)
	{
		super(model);
	}

	@Override
	public void billboardClearedByGLRefresh(BillboardPrimitive board)
	{
		// A GL refresh clears only the visibility flag; the next refresh sets it again from the
		// model.
		arrowsVisible = false;
	}
	
	@Override
	public BillboardPrimitive[] billboardList()
	{
		// Returns a new array of all arrows, hidden ones included.
		return arrows.toArray(new BillboardPrimitive[arrows.size()]);
	}
	
	@Override
	public void dealloc()
	{
		for (BillboardPrimitive arrow : arrows)
		{
			if (arrow != null)
			{
				arrow.dealloc();
			}
		}
		arrows.clear();
		super.dealloc();
	}

	@Override
	public void refresh()
	{
		// arrows is created with the object, so this rebuilds only when the list is empty, e.g.
		// after dealloc or after an earlier call found no driveStarData.
		if (arrows == null || arrows.isEmpty()) setupArrows();

		// After this, arrowsVisible equals the model's current answer.
		boolean arrowStatus = ((OnBoardExpansion)getModel()).shouldShowArrow();
		if(arrowStatus != arrowsVisible)
		{
			arrowsVisible = arrowStatus;
		}
		
		updateArrowsVisibility();
	
		// If the allowed board dimensions change, move the arrows
		// to match the new width/height
		if(BoardManager.instance().allowedWidth()/120 != this.currentWidth ||
				BoardManager.instance().allowedHeight()/120 != this.currentHeight)
		{
			// Sizes are compared in whole blocks, so a change that leaves the block count the same
			// does not move the arrows.
			this.updatePosition();
		}
	}

	protected void setupArrows()
	{
		//destroy any arrows
		for (BillboardPrimitive arrow : arrows)
		{
			arrow.dealloc();
		}
		arrows.clear();
		this.currentWidth = -1;
		this.currentHeight = -1;
		
		// Without config no arrows are made and the size cache stays at -1.
		if (GameContext.instance().driveStarData == null) return;
		
		StormHashMap root = GameContext.instance().driveStarData.getDictionary("onBoardExpansion");
		
		for(int i=0;i<6;i++)
		{
			BillboardPrimitive arrow = new BillboardPrimitive(this);
			// Arrows 0 to 2 use the south texture and arrows 3 to 5 the east texture, matching the
			// two edges placed in updatePosition.
			arrow.setTextureFile(root.getString(i< 3 ? "southTexture" : "eastTexture"));
			arrow.width = root.getFloat("width");
			arrow.height = root.getFloat("height");
			arrow.setHidden(true);
			arrow.setLayer(3);
			arrows.add(arrow);
		}
		
		arrowsVisible = false;
	}
	
	protected void updateArrowsVisibility()
	{	
		for(int i=0;i<arrows.size();i++)
		{
			BillboardPrimitive arrow = arrows.get(i);
			arrow.setHidden(!(((OnBoardExpansion)model).shouldShowArrow()));
			if(i<2)
			{
				// The first two arrows also hide while the promotion billboard is shown
				arrow.setHidden(arrow.isHidden() || PromotionAdBillboardModel.instance().shouldShow());
			}

		}
	}
	
	protected void updatePosition()
	{
		this.currentWidth = BoardManager.instance().allowedWidth()/120;
		this.currentHeight = BoardManager.instance().allowedHeight()/120;
		//adjust position
		for(int i=0;i<arrows.size();i++)
		{
			BillboardPrimitive arrow = arrows.get(i);
			// The first half runs along z = height + 1.2 and the rest along x = width + 1.2,
			// spaced by i%3; e.g. a width of 9 gives x values of 1, 5 and 9.
			if(i<arrows.size()/2)
				arrow.setPosition(Vertex.make((float)(i%3)*currentWidth/2.25f+1.0f, 0.0f, currentHeight+1.2f));
			else
				arrow.setPosition(Vertex.make((float)currentWidth + 1.2f, 0.0f, (float)(i%3)*currentHeight/2.25f+1.0f));
		}
				
		if(arrowsVisible)
		{
			for(BillboardPrimitive arrow : this.arrows)
			{
				arrow.setHidden(false);
			}
		}
	}
	
	@Override
	public int billboardList(BillboardPrimitive[] arrToAdd) {
		int billboardAdded = super.billboardList(arrToAdd);
		if(this.arrows != null)
		{
			for(BillboardPrimitive primitive : this.arrows)
			{
				// Visible arrows are appended after the base entries only while arrToAdd still has
				// room.
				if(primitive != null && !primitive.isHidden() && billboardAdded < arrToAdd.length)
				{
					arrToAdd[billboardAdded] = primitive;
					billboardAdded++;
				}
			}
		}
		
		return billboardAdded;
	}
}
