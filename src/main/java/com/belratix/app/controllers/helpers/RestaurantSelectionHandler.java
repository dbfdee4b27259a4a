/*
 * Works out what a tap on the restaurant board should do, and then carries that choice out on a
 * later confirming call. tappedCell finds the action at the tapped point. It then does one of
 * three things: it attaches a phantom preview cell to the Cursor, it stores a suggested mode,
 * attached cell and secondary tasks in the shared ConfirmModel, or it queues the action straight
 * away through SelectionHelper. confirmTappedCell reads the suggested mode back from ConfirmModel,
 * queues the matching action or switches the activity mode, and usually clears the suggestion.
 * isActionValidOnCell and suggestedModeAtPoint decide which mode a cell offers, in a fixed order
 * of priority. All of these steps share state through singletons: Cursor, ConfirmModel,
 * SelectionHelper, ActionQueue and GameController.
 */
package com.belratix.app.controllers.helpers;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.ActionTransitionsBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.model.WallFeatureManager;
import com.belratix.dolphin.rewardedvideo.DolphinRewardedVideoAdsTimerSpeedupManager;
import com.belratix.dolphin.view.GroundAndWallDriveStar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RestaurantSelectionHandler extends SelectionHandlerBase
{
	
	/**
	 * Created by instance() on its first call and reused after that.
	 */
	private static RestaurantSelectionHandler instance = null;
	
	public static RestaurantSelectionHandler instance()
	{
	    if(instance == null)
	        instance = new RestaurantSelectionHandler();
	    
	    return instance;
	}
	
	/**
	 * Projects touchPoint through the current scene to get the screen point, then hands off to the
	 * four-argument version.
	 */
	public boolean confirmTappedCell(Cell tappedCell, Vertex touchPoint, Vertex placementPoint)
	{
	    return confirmTappedCell(tappedCell, touchPoint, placementPoint, DriveEngine.currentScene.screenCoordinatesForVertex(touchPoint));
	}
	    
	/**
	 * Placement and storage need an empty spot, so a null cell is valid for them. Every other
	 * action needs a non-null cell because it reads the cell's item.
	 */
	@Override
	public boolean isActionValidOnCell(int actionMode, Cell cell)
	{
	    if(actionMode == GameMode.GameActionNone)
	        return false;
	    
	    if(actionMode == GameMode.GameActionPutInWorld)
	    {
	        return (cell == null);//needs to be run on non-occupied cell
	    }
	    if(actionMode == GameMode.GameActionStorage)
	    {
	        return (cell == null);//needs to be run on non-occupied cell
	    }

	    // While the market tab is open, only placement and storage can be valid.
	    if (CallCenter.getGameActivity().isMarketTabMode()) {
	        return false;
	    } else {
	        // If the tutorial forbids harvesting this cell, no later branch matches Harvest, so
	        // the result is false. Factory cells use the contract-harvest rule instead of the
	        // plain one.
	        if(actionMode == GameMode.GameActionHarvest && TutorialParser.instance().harvestAllowedForCell(cell))
	        {            
	            if(cell.getItem().isFactory())
	                return BoardManager.instance().canHarvestContractCell(cell);
	            else
	                return BoardManager.instance().canHarvestCell(cell);
	        }
	        else if(actionMode == GameMode.GameActionFertilize)
	        {
	            return BoardManager.instance().canFertilizeCell(cell);
	        }
	        else if(actionMode == GameMode.GameActionStartContract)
	        {
	            return cell.getItem().isFactory();
	        }
	        else if(actionMode == GameMode.GameActionPrepare)
	        {
	            // Prepare needs a factory cell with a contract that is not ready to serve and is
	            // not an easy item. Its progress must be exactly 0 or 1, so a timer at 0.5 gives
	            // false. It also needs preprocessing still pending, unless progress is already 1.
	            return (cell.isFactoryWithContract() && 
	                    (!cell.isPreprocessingCompleted() || (cell.percentCompleted() == 1.0f))
	                    && !cell.readyToServe()
	                    && (cell.percentCompleted() == 0.0f || cell.percentCompleted() == 1.0f) 
	                    && !cell.getItem().isEasy() );
	        }
	        else if (actionMode == GameMode.GameActionClear){
	            return cell.canClean();
	        }
	        else if (actionMode == GameMode.GameActionMarket || actionMode == GameMode.GameActionShowMarket) {
	        	return cell.canShowMarket();
	        }
	        else if (actionMode == GameMode.GameActionShowActions) {
	        	return cell.canShowActions();	        

	        }
	        return false;
	    }
	}
	
	/**
	 * Sell and Move modes never suggest anything. On an occupied cell the first valid mode wins,
	 * in this order: ShowActions, Clear, Harvest, Market, Prepare. On an empty spot only the
	 * current PutInWorld or Storage mode can come back, and only if the current item fits there.
	 */
	@Override
	public int suggestedModeAtPoint(Vertex m, int currentMode)
	{
	    Cell cell = Board.currentBoard().getCell(m);
	    if (currentMode == GameMode.GameModeSell || currentMode == GameMode.GameModeMove)
	        return GameMode.GameModeNone;
	    if (cell != null)
	    {
	        if (currentMode == GameMode.GameModeStorage)
	        {
	            return GameMode.GameModeNone;
	        }
	        else if (isActionValidOnCell(GameMode.GameActionShowActions, cell))
	            return GameMode.GameModeShowActions;
	        else if (isActionValidOnCell(GameMode.GameActionClear, cell) && TutorialParser.instance().patchAllowed(cell))
	            return GameMode.GameModeClear;
	        else if (isActionValidOnCell(GameMode.GameActionHarvest, cell) && TutorialParser.instance().harvestAllowedForCell(cell))
	            return GameMode.GameModeHarvest;
	        else if ((isActionValidOnCell(GameMode.GameActionMarket, cell) || isActionValidOnCell(GameMode.GameActionShowMarket, cell)) && TutorialParser.instance().marketAllowed()){
	            // The first tap on a market cell gives ShowMarket. A tap made while already in
	            // ShowMarket moves up to Market.
	            if(currentMode == GameMode.GameModeShowMarket)
	                return GameMode.GameModeMarket;
	            else
	                return GameMode.GameModeShowMarket;
	        } else if (isActionValidOnCell(GameMode.GameActionPrepare, cell) 
	        		&& 
	        		(
							(
								ActionQueue.instance().getCurrentWrapper() == null
								|| 
								( ActionQueue.instance().getCurrentWrapper().cell != cell )
							)
						||
							( ! cell.lastPrePrepStage() )
					)
					)
	            return GameMode.GameModePrepare;
	        	        
	        
	        // This is also reached when Prepare is valid but blocked: the cell is the current
	        // ActionQueue wrapper's cell and sits at its last pre-prep stage.
	        return GameMode.GameModeNone;
	    }
	    else if (currentMode == GameMode.GameModePutInWorld || currentMode == GameMode.GameModeStorage){
	        // Checks whether the activity's current item can occupy the point; null is passed as
	        // the third argument.
	        if (BoardManager.instance().canOccupyCell(m, CallCenter.getGameActivity().getCurrentItemId(), null)){
	            return currentMode;
	        }
	    }
	    return GameMode.GameModeNone;

	}
	
	/**
	 * The only secondary task offered is a rewarded video that speeds up the timer. It needs an
	 * appliance cell with a secondary item id above 0 that accepts ShowActions, and a speedup
	 * manager that can show the video. Otherwise the list comes back empty, never null.
	 */
	@Override
	public List<Integer> suggestedSecondaryTasksAtPoint(Vertex m, int currentMode) {
		Cell cell = Board.currentBoard().getCell(m);
		List<Integer> suggestedSecondaryTasks = new ArrayList<Integer>();
		
	    if (currentMode == GameMode.GameModeSell || currentMode == GameMode.GameModeMove)
	        return suggestedSecondaryTasks;
	    if (cell != null) {
	    	if (cell.getItem().isAppliance() && cell.secondaryItemId > 0  && isActionValidOnCell(GameMode.GameActionShowActions, cell) )
	    	{
	    		if (DolphinRewardedVideoAdsTimerSpeedupManager.instanceWithCell(cell).canShowVideo()) 
	    		{
	    			suggestedSecondaryTasks.add(GameMode.GameSecondaryTaskPlayRewardedVideoAds);
	    		}
	    	}
	    }
	    
	    return suggestedSecondaryTasks;
	}
	
	@Override
	public void tappedCell(Cell cachedCellForMarket, Vertex touchPoint, Vertex placementPoint, boolean allowStovePressInteraction)
	{
	    GameActivityBase ga = CallCenter.getGameActivity();
	    
	    int currentAction = 0;
	    // Wall items and ground tiles are judged at the placement point; any other tap is judged
	    // at the touch point.
	    if (ga.isPlacingWallItems() || ga.isPlacingGroundTile())
	        currentAction = ActionTransitions.actionAtPoint(placementPoint, ga.mode);
	    else
	        currentAction = ActionTransitions.actionAtPoint(touchPoint, ga.mode);
	    
	    // Clear takes this placement-style path only when there is no cached cell, or the cached
	    // cell is the one already attached to the cursor.
	    if ( (currentAction == GameMode.GameActionClear && (cachedCellForMarket == null || cachedCellForMarket.equals(Cursor.instance().getAttachedCell()))) 
	    		|| currentAction == GameMode.GameActionPutInWorld || currentAction == GameMode.GameActionStorage)
	    {
	        ActionWrapper w = ActionWrapper.wrapperWithAction(currentAction, placementPoint, ga.getCurrentItemId());
	        // A point with both x and z at 0 lies on both walls, so the wall under the current
	        // screen touch sets the rotation.
	        if(touchPoint.x == 0 && touchPoint.z == 0)
	        {
	            CGPoint screenPoint = GameInputHandler.instance().currentlyProcessingScreenTouchPoint;
	            int wallType = WallFeatureManager.instance().wallTypeForWallIntersection(screenPoint);
	            w.itemRotation = BoardManager.instance().getItemRotationForWallType(wallType);
	        }
	        else
	        {
	            if(touchPoint.z == 0)//on X wall
	                w.itemRotation = 0;
	            else if(touchPoint.x == 0)//on Z wall
	                w.itemRotation = 1;
	        }
	        
	        if(ActionTransitions.isValidAction(w))
	        {
	            // A chair is swapped for the item id aligned to a nearby table. That id is written
	            // back to the activity, so the preview and later queuing both use it.
	            if (ItemBase.loadById(ga.getCurrentItemId()).isChair())
	                ga.setCurrentItemId( BoardManager.instance().alignChairWithTable(placementPoint, ga.getCurrentItemId()) );
	            
	            
	            // Marked phantom so that a later tap on this attached cell can suggest PutInWorld.
	            Cell c = new Cell(placementPoint, ga.getCurrentItemId());
	            c.phantom = true;
	            Cursor.instance().setAttachedCell(c);
	            
	            
	          //set suggested mode and attached cell
	            ConfirmModel.instance().setSuggestedMode(ActionTransitionsBase.getModeForAction(currentAction));
		        ConfirmModel.instance().setAttachedCell(c);
	        }
	        else
	        {
	            // An invalid action with no cached cell still attaches a preview, but no
	            // suggestion is stored.
	            if(cachedCellForMarket == null)
	            {
	                Cell c = new Cell(placementPoint, ga.getCurrentItemId());
	                c.phantom = true;
	                Cursor.instance().setAttachedCell(c);
	            }
	        }
	    }
	    else if(currentAction == GameMode.GameActionNone)
	    {
	        int suggestedMode;
	        Cell cell;
	        List<Integer> suggestedSecondaryTasks = null;
	    	
	        if (cachedCellForMarket != null){
	            cell = cachedCellForMarket;
	            // A tap on the attached cursor cell at a point where the cursor is not valid gets
	            // no suggestion.
	            if (cachedCellForMarket.equals(Cursor.instance().getAttachedCell()) && !Cursor.instance().cursorValidAtCurrentPoint()){
	                //clicking on a nonvalid cursor cell, do nothing
	                suggestedMode = GameMode.GameModeNone;
	            } else 
	            	if (cachedCellForMarket.equals(Cursor.instance().getAttachedCell()) 
	                    && Cursor.instance().getAttachedCell().phantom 
	                    && !(cachedCellForMarket.getItem().isWallDecoration() && !BoardManager.instance().canPlaceOnWall(touchPoint, cachedCellForMarket.itemId, BoardManager.instance().wallTypeForItemRotation(((GroundAndWallDriveStar)cachedCellForMarket.associatedView()).getItemOrientation()))))
	            {
	                // A tap on the attached phantom cell suggests placing it. The exception is a
	                // wall decoration that cannot go on the wall type derived from its view's
	                // current orientation.
	                suggestedMode = GameMode.GameModePutInWorld;
	            }
	            else{
	                suggestedMode = ActionTransitionsBase.suggestedModeAtPoint(touchPoint, ga.mode);
	                suggestedSecondaryTasks = ActionTransitionsBase.suggestedSecondaryTasksAtPoint(touchPoint, ga.mode);
	            }
	        }
	        else{
	            cell = null;
	            // With no cached cell the suggestion is taken at the placement point, and
	            // secondary tasks stay null.
	            suggestedMode = ActionTransitionsBase.suggestedModeAtPoint(placementPoint, ga.mode);
	        }
	        
	        int tappedOnCursorWallConnectionFeature = 0;
	        // Flag is 0 or 1. Below it lets a market-tab tap go ahead with no suggested mode, and
	        // on an empty spot it makes the tapped wall decoration the cursor item.
	        if(touchPoint.x < 0 || touchPoint.z < 0) 
	        	tappedOnCursorWallConnectionFeature = 1;//outside of wall edge
	        
	        if ( suggestedMode != GameMode.GameModeNone 
	        		|| (tappedOnCursorWallConnectionFeature != 0 && ga.isMarketTabMode())) {
		        
				if (cell != null)
			    {
			        // pressed on a cell
			        ConfirmModel.instance().setAttachedCell(cell);
			       
			        boolean stoveInPrepStage = false;
			        
			        // This stove path runs only when the caller allows stove presses, and the
			        // stove is at its last pre-prep stage, its last post-prep stage, or holds an
			        // easy item.
			        if (
			        		cell.getItem().isStove()
			        		&&
			        		(
								( cell.lastPrePrepStage() || cell.lastPostPrepStage() ) || (cell.getItem().isEasy())									
							)
					        && 
					        allowStovePressInteraction
					        
			        	)
			        {
			        	
			        	// At the last pre-prep stage the suggestion and cursor cell are cleared,
			        	// and below, the selected cell is set to null instead of this cell.
			        	if(cell.lastPrePrepStage())
			        	{
			        		stoveInPrepStage = true;
			        		ConfirmModel.instance().setSuggestedMode(GameMode.GameModeNone);
			        		Cursor.instance().setAttachedCell(null);
			        	}
			        	else
			        	{
			        		// Harvest is suggested when more than one stage remains beyond the
			        		// pre-prep stages. For example, 5 stages with 3 pre-prep leaves 2,
			        		// which gives Harvest; 4 stages with 3 pre-prep leaves 1, which keeps
			        		// suggestedMode.
			        		if(	
			        			(	
			        				cell.getSecondaryItem().preparationStages != null
			        				&&
			        				cell.getSecondaryItem().preparationStages.size() - cell.numberOfPrePrepStages() > 1
			        			)
			        		) {
			        			ConfirmModel.instance().setSuggestedMode(GameMode.GameModeHarvest);
			        		}
			        		else {
			        			ConfirmModel.instance().setSuggestedMode(suggestedMode);
			        		}
			        		
			        		ConfirmModel.instance().setSuggestedSecondaryTasks(suggestedSecondaryTasks);
			        	}
			        }
			        else {

			            ConfirmModel.instance().setSuggestedMode(suggestedMode);
			            ConfirmModel.instance().setSuggestedSecondaryTasks(suggestedSecondaryTasks);
			        }
			        
			        
			        if(stoveInPrepStage)
			        {
			            GameController.instance().setSelectedCell(null);
			        }
			        else
			        {
			        	GameController.instance().setSelectedCell(cell);
			        }
			        
			        
			        
			        // Reads the mode back after any stove override. Prepare on a contract whose
			        // progress is at or below 0 requests the start-timer interstitial. Prepare at
			        // the last post-prep stage, or any Harvest, requests the harvest interstitial.
			        if (	ConfirmModel.instance().getSuggestedMode() == GameMode.GameModePrepare
			        		&& cell.isFactoryWithContract()
			        		&& cell.percentCompleted() <= 0.0f
			        	)
			        	{
			        	AppLovinRewardedVideoAds.getInstance().requestInterstitialForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_START_TIMER_CONTRACT.getValue());
			        	}
			        	else if ( (ConfirmModel.instance().getSuggestedMode() == GameMode.GameModePrepare
			        		&& cell.lastPostPrepStage())
			        		||
			        		ConfirmModel.instance().getSuggestedMode() == GameMode.GameModeHarvest) {
			        		AppLovinRewardedVideoAds.getInstance().requestInterstitialForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_HARVEST_CONTRACT.getValue());
			        	}				        
			    }
			    else
			    {   
			        // An empty spot: the cursor item defaults to SelectionHelper's suggested
			        // cursor id.
			        int cursorId = SelectionHelper.instance().getSuggestedCursorId();
			        // connected wall feature is tapped
			        if(tappedOnCursorWallConnectionFeature == 1)
			        {
			            CGPoint screenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(touchPoint);
			            int wallType = WallFeatureManager.instance().wallTypeForWallIntersection(screenPoint);
			            
			            WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
			            
			            // Looks up the decoration on the X wall by placement x and on the Z wall
			            // by placement z, each truncated to int.
			            if(wallType == Wall.WALL_TYPE_X)
			            	cursorId = wallFeature.wallx().getDecorationItemId((int)placementPoint.x);
			            else
			            	cursorId = wallFeature.wallz().getDecorationItemId((int)placementPoint.z);
			        }
			        
			        // The loaded item may be null; only a loaded chair gets aligned to a table.
			        Item item = ItemBase.loadById(cursorId);
			        
			        int itemToAligned;
			        
			        if(item != null && item.isChair())
			        {
			            itemToAligned = BoardManager.instance().alignChairWithTable(placementPoint, cursorId);
			        }
			        else {
			        	itemToAligned = cursorId;
			        }
			        
			        Cell c = new Cell(placementPoint, itemToAligned);
			        c.phantom = true;
			        Cursor.instance().setAttachedCell(c);

			        ConfirmModel.instance().setSuggestedMode(suggestedMode);
			        ConfirmModel.instance().setAttachedCell(c);
			        ConfirmModel.instance().setSuggestedSecondaryTasks(suggestedSecondaryTasks);
			    }
	        }
	    } else // queue the action
	    {
	        // Any other action is queued at once, using the item id the ActionQueue holds for the
	        // touch point, and the cursor preview is removed.
	        SelectionHelper.instance().addToQueueAction(currentAction, touchPoint, ActionQueue.instance().getQueuedItemId(touchPoint));
	        Cursor.instance().setAttachedCell(null);
	    }
	}

	/**
	 * Carries out ConfirmModel's suggested mode. It returns false when the tap is fully handled,
	 * usually after clearing the suggestion. It returns true for Prepare, None and any other mode,
	 * and leaves their suggestion in place.
	 */
	@Override
	public boolean confirmTappedCell(Cell tappedCell, Vertex touchPoint, Vertex placementPoint, CGPoint screenPoint) {
		GameActivity ga = CallCenter.getGameActivity();

		//set mode, clear cursor if applicable

		ConfirmModel cm = ConfirmModel.instance();
		int mode = cm.getSuggestedMode();

		if(cm.getAttachedCell() != null) {
			cm.getAttachedCell().getPoint();
		}

		// Clear and PutInWorld queue the current item. If the market tab is visible the activity
		// drops back to Move mode; otherwise it switches to this mode only if it is not already in
		// it.
		if(mode == GameMode.GameModeClear || mode == GameMode.GameModePutInWorld)
		{
			SelectionHelper.instance().addToQueueAction(ActionTransitionsBase.getActionForMode(mode), touchPoint, ga.getCurrentItemId());
			if(ga.marketTabVisible())
		        ga.setMode(GameMode.GameModeMove);
			else
				if(ga.mode != mode)
					ga.setMode(mode);

			ConfirmModel.instance().removeSuggestion();

			Cursor.instance().setAttachedCell(null);

			return false;
		}else if(mode == GameMode.GameModeStorage) {
			SelectionHelper.instance().addToQueueAction(ActionTransitionsBase.getActionForMode(mode), touchPoint, ga.getCurrentItemId());

			ConfirmModel.instance().removeSuggestion();
			Cursor.instance().setAttachedCell(null);

			// Stored items are keyed by the item id as a decimal string, and an entry must exist
			// for the current id. When its count reaches 0, the storage button is hidden and the
			// mode returns to Move.
			if(GameContext.instance().storedItems.get(String.format(Locale.ENGLISH, "%d", ga.getCurrentItemId())).count == 0) {
				ga.displayStateHideStorageItemButton();
				ga.setMode(GameMode.GameModeMove);
				ga.showInfoMessage("You have no more in your inventory.", 0, 2);
			}

			return false;
		} else if(mode == GameMode.GameModeShowMarket && (tappedCell.flags & Cell.CELL_FLAG_FERTILIZED) == 0) {
			SelectionHelper.instance().cachedCellForMarket = tappedCell;
			SelectionHelper.instance().setCachedPointForMarket(touchPoint);
			ga.showMarketFromPlowed();
			ConfirmModel.instance().removeSuggestion();
			return false;
		} else if(mode == GameMode.GameModeSell) {
			// Sell passes -1 as the item id when no cell was tapped.
			SelectionHelper.instance().addToQueueAction(ActionTransitionsBase.getActionForMode(mode), touchPoint, tappedCell == null ? -1 : tappedCell.itemId);
			ConfirmModel.instance().removeSuggestion();
			return false;
		} else if(mode == GameMode.GameModeHarvest) {
			// Harvest uses the item id that the ActionQueue holds for the touch point, not the
			// current item.
			SelectionHelper.instance().addToQueueAction(ActionTransitionsBase.getActionForMode(mode), touchPoint, ActionQueue.instance().getQueuedItemId(touchPoint));
			if(ga.mode != mode)
	            ga.setMode(mode);
			ConfirmModel.instance().removeSuggestion();
			return false;
		} else if(mode == GameMode.GameModeShowActions) {


			// A secondary task under the screen point is tried first. The cell's action menus
			// appear only if the activity does not handle that task.
			if (! ga.handleSecondaryTask(ConfirmModel.instance().suggestedSecondaryTaskAtPoint(screenPoint), tappedCell) ) {


				ga.showConstructableActionsIfNeeded(tappedCell);
				ga.showContractActions(tappedCell);
			}

			ConfirmModel.instance().removeSuggestion();
			return false;
	    }
		else if(mode == GameMode.GameModePrepare)
		{
			// Prepare needs a non-null tappedCell. Its suggestion is not removed, and the method
			// returns true.
			SelectionHelper.instance().addToQueueAction(ActionTransitionsBase.getActionForMode(mode), touchPoint, tappedCell.itemId);
	    }
	    else if(mode != GameMode.GameModeNone)
	    {
	        // Every remaining mode except None becomes the activity's mode.
	        ga.setMode(mode);
	    }
	    
	    return true;
	}
	
}
