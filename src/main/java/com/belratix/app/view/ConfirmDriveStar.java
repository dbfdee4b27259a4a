/*
 * Maps game modes and secondary tasks to confirm-button texture file names, and returns "empty"
 * for any unmatched value. Some modes look deeper: market display checks the attached category,
 * harvest checks the cell attached to the confirm model, and placing checks the cursor's cell
 * against the stored item counts. getListOfConfirmTextures builds its name array anew on each
 * call.
 */
package com.belratix.app.view;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.view.ConfirmDriveStarBase;

/** 
 * ConfirmDriveStar
 */
public class ConfirmDriveStar extends ConfirmDriveStarBase
{   
    public ConfirmDriveStar(DriveModel model)
    {
        super(model);
    }
    
    public static String[] getListOfConfirmTextures()
    {
    	String[] listOfConfirmTextures = new String[]{"confirmActionClear.s8i",
				 "confirmModePlow.s8i",
				 "confirmModeHarvest.s8i",
				 "confirmActionMarket.s8i",
				 "confirmActionDelete.s8i",
				 "confirmModePlant.s8i",
				 "confirmActionPlaceDecoration.s8i",
				 "confirmActionBuyAnimal.s8i",
				 "confirmModeWater.s8i",
				 "confirmActionHarvest.s8i",
				 "confirmActionClean.s8i",
				 "confirmActionServe.s8i",
				 "confirmActionPrepare.s8i",
    	};
    	return listOfConfirmTextures;
    }
    
    
    public String textureForMode(int actionMode)
    {
    	String textureName = "empty"; 
    	switch(actionMode)
    	{
    	case GameMode.GameModeShowMarket:
    		// Only the stove category gets the market texture; every other category shows the plow
    		// texture.
    		if (getAttachedCategory() == Item.ITEM_CATEGORY_STOVE)
    			textureName = "confirmActionMarket.s8i";
    		else
    			textureName = "confirmModePlow.s8i";
    		break;
    	case GameMode.GameModeMarket:
    		textureName = "confirmModePlant.s8i";
    		break;
    	case GameMode.GameModeWater:
    		textureName = "confirmModeWater.s8i";
    		break;
    	case GameMode.GameModeHarvest:
    		{
    			// A factory cell shows the serve texture; any other cell, or no cell, shows
    			// harvest.
    			CellBase cell = ConfirmModel.instance().getAttachedCell();
    			if (cell != null && cell.getItem().isFactory())
    				textureName = "confirmActionServe.s8i";
    			else
    				textureName = "confirmActionHarvest.s8i";
    		}
    		break;
    	case GameMode.GameModeShowActions:
    		textureName = "confirmModePlow.s8i";
    		break;
    	case GameMode.GameModePrepare:
    		textureName = "confirmActionPrepare.s8i";
    		break;
    	case GameMode.GameModePutInWorld:
    		{
    			// Defaults to the plant texture. It switches to the decoration texture when stored
    			// items hold at least one of the cell item's unrotated id, looked up by its
    			// decimal string (id 42 uses key "42").
    			CellBase cell = Cursor.instance().getAttachedCell();
    			textureName = "confirmModePlant.s8i";
    			if (cell != null && GameContext.instance().storedItems != null )
    			{
    				UserItem userItem = GameContext.instance().storedItems.get(String.valueOf(cell.getItem().getUnrotatedItemId())); 
    				if (userItem != null && userItem.count > 0) 
    				{
    					textureName = "confirmActionPlaceDecoration.s8i";
    				}
    			}
    		}
    		break;
    	case GameMode.GameModeClear:
    		textureName = "confirmActionClean.s8i";
    		break;
    	case GameMode.GameModeSell:
    		textureName = "confirmActionDelete.s8i";
    		break;
    	case GameMode.GameModeStorage:
    		textureName = "confirmActionPlaceDecoration.s8i";
    		break;
    	}
    	return textureName;
    }
    
    public String textureForSecondaryTask(int secondaryTask)
    {
    	// Only the rewarded video ads task has a texture; every other task yields "empty".
    	String textureName = "empty"; 
    	switch(secondaryTask)
    	{
    	case GameMode.GameSecondaryTaskPlayRewardedVideoAds:
    		textureName = "confirmSecondaryTaskPlayRewardedVideoAds.s8i";
    		break;
    		
    	}
    	return textureName;
    }
}
