/*
 * Side panel of actions for the selected cell, pinned near the bottom-right corner. The sell
 * button is enabled only for sellable items, and the rotate button is hidden for wall decorations.
 * Selling asks for confirmation when a stove or counter holds a product; otherwise it sells
 * directly through the game activity. Panel visibility also depends on wall-item and ground-tile
 * placement modes.
 */
package com.belratix.app.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.view.ConfirmSellDialogView;
import com.belratix.dolphin.view.ItemModifyViewBase;

/**
 * ItemModifyView
 * View for modifying items.
 */
public class ItemModifyView extends ItemModifyViewBase
{
	/**
	 * Layout size passed to the base class; the panel position itself comes from fixed dp offsets
	 * in updatePosition.
	 */
	protected static int WIDTH  = 50; 
	protected static int HEIGHT = 208;
	
	protected static ItemModifyView instance;
	
	protected ImageView sellButton;
	
	public ItemModifyView(Context context)
	{
		super((context));
        
        // The click listener is attached only when the layout contains the sell button.
        sellButton = (ImageView) findViewById(R.id.sell_button);
        
        if (sellButton != null)
        {
        	sellButton.setOnClickListener(new View.OnClickListener() {
     			@Override
     			public void onClick(View v) {
     				sellCell();
     			}
     		});
        }
	}
	
	public static ItemModifyView instance()
	{
		return CallCenter.getGameActivity().getItemModifyView();
	}
	
	protected boolean detailsShouldShow()
	{
		if(cell == null)
		{
			return false;
		}
		
		GameActivityBase gameActivity = CallCenter.getGameActivity();
		// A phantom wall decoration outside wall placement always shows the panel; this check runs
		// before the placement-mode rule.
		if(!gameActivity.isPlacingWallItems() && cell != null && cell.getItem() != null && cell.getItem().isWallDecoration() && cell.phantom)
		{
			return true;
		}
		
		// During wall-item or ground-tile placement, cells that are not phantoms hide the panel.
		if((gameActivity.isPlacingWallItems() || gameActivity.isPlacingGroundTile()) && !cell.phantom)
		{
			return false;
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
	
	public void refresh()
	{
		super.refresh();
				
		if (cell != null)
        {
			Item item = cell.getItem();
			if(item.isSellable())
			{
				sellButton.setEnabled(true);
				// Alpha 255 is fully opaque; 128 dims the disabled button to about half.
				sellButton.setAlpha(255);
			}
			else
			{
				sellButton.setEnabled(false);
				sellButton.setAlpha(128);		
			}
			
			if(item.isWallDecoration())
			{
				rotateButton.setVisibility(View.GONE);
			}
			else
			{
				rotateButton.setVisibility(View.VISIBLE);
			}
        }
	}
	
	protected void sellCell()
	{
		if (cell == null)
		{
			return;
		}
		final Item item = cell.getItem();
		
		// Items that cannot be sold do nothing.
		if(item.isSellable())
		{
			// A stove or counter still holding a product (secondaryItemId above 0) goes through
			// the confirmation dialog.
			if (item.isStove() && cell.secondaryItemId > 0)
            {
                new ConfirmSellDialogView(getContext(),cell).show();
            }
            else if (item.isCounter() && cell.secondaryItemId > 0)
            {
                new ConfirmSellDialogView(getContext(),cell).show();
            }
			else
			{
				CallCenter.getGameActivity().sellCell(cell);
			}				
		}
	}
	
	protected void updatePosition()
	{		
		float density = getResources().getDisplayMetrics().density;
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

		// Left margin is 52 dp from the right edge and top margin 250 dp from the bottom; density
		// 2 on a 1080x1920 screen gives (976, 1420).
		params.setMargins(ScreenMetrics.orientedWidth()-(int)(52*density), ScreenMetrics.orientedHeight()-(int)(250*density) ,0,0);
		setLayoutParams(params);
	}
}
