/*
 * Details bubble for a selected cell. It decides whether to appear for stoves and counters, fills
 * the name and status text from the cell's progress, and places itself at the screen point
 * projected from the cell's 3D position. instance() goes through the game activity, not the static
 * field.
 */
package com.belratix.app.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.ItemDetailsViewBase;

import java.util.Locale;

/**
 * ItemDetailsView
 * View for cell details.
 */
public class ItemDetailsView extends ItemDetailsViewBase
{
	/**
	 * Layout size in dp; updatePosition scales it by display density for the horizontal shift and
	 * the stove/counter lift.
	 */
	protected static int WIDTH  = 146; 
	protected static int HEIGHT = 46;
	
	protected static ItemDetailsView instance;
	
	public ItemDetailsView(Context context)
	{
		super((context));
	}
	
	public static ItemDetailsView instance()
	{
		return CallCenter.getGameActivity().getItemDetailsView();
	}
	
	protected boolean detailsShouldShow()
	{
		// The checks run in order: market tab always shows the bubble, and the stove and counter
		// rules apply only on the player's own board. Anything left falls back to the base rule.
		if (CallCenter.getGameActivity().isMarketTabMode())
		{
			return true;
		}
		
		// we don't want details bubble for stoves
		if (!GameContext.instance().isCurrentBoardForeign() && cell != null && cell.getItem().isStove() && cell.secondaryItemId == 0)
		{	
			return false;
		}
		
		// we want details bubble for stoves if product is cooking
		if (!GameContext.instance().isCurrentBoardForeign() && cell != null && cell.getItem().isStove() && cell.secondaryItemId != 0)
		{
			// A cooking stove shows the bubble only after preprocessing and before completion;
			// otherwise it falls through to the counter check and the base rule.
			if (cell.isPreprocessingCompleted() && cell.percentCompleted() != 1.0f)
				return true;
		}
		
		// do we want details bubble for counter
		if (!GameContext.instance().isCurrentBoardForeign() && cell != null && cell.getItem().isCounter() && cell.secondaryItemId != 0)
		{
			return true;
		}

		return super.detailsShouldShow();
	}
	
	protected int getLayoutWidth()
	{
		return WIDTH;
	}
	
	protected int getLayoutHeight()
	{
		return HEIGHT;
	}
	
	protected void refreshData()
	{
		// Starts as the item name; counters and factories holding a product switch it to the
		// product's name.
		String name = cell.getItem().name;
		
        String percentText = "";

		// In market tab mode the status text stays empty.
		if (!CallCenter.getGameActivity().isMarketTabMode())
		{	
	        // Completion is checked first, so a cell both complete and dead reads "Ready to
	        // Serve".
	        if (cell.percentCompleted() == 1.0f)
	        {                    
	        	percentText = "Ready to Serve";
	        }
        	else if (cell.isDead())
	        {                    
                percentText = "Spoiled";
	        }
	        else if (cell.getItem().maturity > 0)
	        {
	            percentText = StringUtil.shortTimeRemainingString(cell.secondsToMaturity());
	        }
	        else if(cell.getItem().isCounter() && cell.secondaryItemId > 0)
	        {
		        name = cell.getSecondaryItem().name;
		        // The plate count is the cell state, e.g. state 3 gives "3 plates".
		        percentText = String.format(Locale.ENGLISH, "%d plates", cell.getState());
	        }
	        else if(cell.getItem().isFactory() && cell.secondaryItemId > 0)
	        {
	        	name = cell.getSecondaryItem().name;
	        	if(cell.isPreprocessingCompleted())
	        		percentText = StringUtil.shortTimeRemainingString(cell.secondsToMaturity());
	        	else
	        		percentText = String.format(Locale.ENGLISH, "Stage %d", cell.getState());	
	        }
        }

        // Both name labels always receive the same text; onlyDetails only chooses which one is
        // visible, along with the status label.
        if (onlyDetails)
        {
            visitorNameLabel.setVisibility(View.VISIBLE);
            nameLabel.setVisibility(View.INVISIBLE);
            percentLabel.setVisibility(View.INVISIBLE);
        } 
        else
        {
            visitorNameLabel.setVisibility(View.INVISIBLE);
            nameLabel.setVisibility(View.VISIBLE);
            percentLabel.setVisibility(View.VISIBLE);
        }

        nameLabel.setText(name);
        visitorNameLabel.setText(name);
        percentLabel.setText(percentText);
	}
	
	protected void updatePosition()
	{
		Vertex   detailsOffset;

		float offsetBetweenSquarePlot = 0.0f;
		
		detailsOffset = Vertex.make(0.0f, cell.getItem().getOffsetDetail(), 0.0f);
		// Integer division by 120 ignores differences under 120. Width 360 and height 120 give
		// 240/120 = 2, so x moves by 1.0; the reverse gives -2, so z moves by +1.0.
		int diffSize = (cell.getItem().width - cell.getItem().height);
		if(diffSize/120 > 0)
		{
			offsetBetweenSquarePlot = (diffSize/120)/2.0f;
			detailsOffset.x += offsetBetweenSquarePlot;
		}
		else if(diffSize/120 < 0)
		{
			offsetBetweenSquarePlot = (diffSize/120)/2.0f;
			detailsOffset.z -= offsetBetweenSquarePlot;
		}
			
		
		float density = getResources().getDisplayMetrics().density;
		
		Vertex animalOffset = cell.getItem().getOffset();
		// First projection includes the item's own offset.
		CGPoint pos = DriveEngine.currentScene.screenCoordinatesForVertex(cell.getPoint().add(detailsOffset).add(animalOffset));
		
		// When offset x and z differ by more than 10% of the larger magnitude (floored at 0.01),
		// the item offset is dropped. (0.5, 0, 0.5) keeps it, while (0.5, 0, 0) gives ratio 1 and
		// drops it.
		if((Math.abs(animalOffset.x-animalOffset.z)/Math.max(Math.max(Math.abs(animalOffset.x), Math.abs(animalOffset.z)), 0.01f)) > 0.1f)
		{
			pos = DriveEngine.currentScene.screenCoordinatesForVertex(cell.getPoint().add(detailsOffset));
		}
		
		// Shifts left by half the scaled layout width, so the bubble is centred on the point.
		pos.x	-= (getLayoutWidth()*density)/2;
		
		// Lift that grows with screen height and camera zoom, used for items other than stoves and
		// counters.
		double scale = ScreenMetrics.orientedHeight() * 0.1 *DriveEngine.currentScene.getCamera().zoomFactor();
		
		if (cell.getItem().isStove() || cell.getItem().isCounter())
		{
			// Stoves and counters are raised by 1.5 scaled layout heights instead.
			pos.y	-= (getLayoutHeight()*density) * 1.5;
		}
		else
		{
		pos.y	-= (getLayoutHeight()/2 + scale);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

		// The screen position is truncated to whole pixels as top-left margins.
		params.setMargins((int) pos.x, (int) pos.y, 0, 0);
		setLayoutParams(params);
	}
}
