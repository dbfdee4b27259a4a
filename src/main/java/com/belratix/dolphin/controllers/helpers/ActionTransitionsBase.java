/*
 * Static rules linking player input to queued actions: modes map to actions, a trial wrapper is
 * checked by isValidAction, and ActionQueueBase later runs valid wrappers through performAction.
 * Placement checks go to the board, board manager and wall feature. Other cell checks, mode
 * suggestions, performing and sounds are passed to the selection handler or manager delegate held
 * by SelectionHelper. Mode and action numbers are separate ranges, so two switch tables convert
 * between them.
 */
package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerDelegate;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.model.WallFeatureManager;

import java.util.List;

public class ActionTransitionsBase {
	
	// Returns the suggested mode at a particular point on the board

	public static int suggestedModeAtPoint(Vertex vt, int mode) {
		// A point with a pending action gets no suggestion, except while the queue head is a
		// Prepare action. isQueued being true means the queue is non-empty, so the head exists
		// when it is read.
		ActionQueueBase queue = (ActionQueueBase) ActionQueue.instance();
		if (!queue.isQueued(vt) || queue.getCurrentWrapper().action == GameMode.GameActionPrepare) {
			SelectionHandlerDelegate delegate = SelectionHelper.instance().managerDelegate
					.selectionHandler();
			if (delegate != null) {
				return delegate.suggestedModeAtPoint(vt, mode);
			}
		}
		return GameMode.GameModeNone;
	}
	
	/**
	 * Null when no mode is suggested, otherwise the selection handler's secondary tasks.
	 */
	public static List<Integer> suggestedSecondaryTasksAtPoint(Vertex vt, int mode) {
		SelectionHandlerDelegate delegate = SelectionHelper.instance().managerDelegate
				.selectionHandler();
		if (ActionTransitionsBase.suggestedModeAtPoint(vt, mode) == GameMode.GameModeNone) {
			return null;
		} else {
			return delegate.suggestedSecondaryTasksAtPoint(vt, mode);
		}
	}
	
	/**
	 * Tests the mode's action at the point using the activity's current item. The animal and zoo
	 * variants return the action even when the check fails; others return None.
	 */
	public static int actionAtPoint(Vertex vt, int mode) {
		int action = getActionForMode(mode);
		ActionWrapper wrapper = ActionWrapper.wrapperWithAction(action, vt, CallCenter.getGameActivity().getCurrentItemId());
		boolean isValidAction = ActionTransitions.isValidAction(wrapper);
		return (isValidAction || RootAppBase.ANIMAL_STORY() || RootAppBase.ZOO_STORY()) ? action : GameMode.GameActionNone;
	}
	
	/**
	 * On an empty point, free placement needs canOccupyCell, Storage needs canUnstore, and Clear
	 * or PutInWorld use the placement checks below. Storage is never valid on an occupied point.
	 * Every other case needs an existing cell and the handler's verdict.
	 */
	public static boolean isValidAction(ActionWrapper wrapper) {
		Cell cell = getTargetCellForWrapper(wrapper);
		int action = wrapper.action;
		switch(action) {
			case GameMode.GameActionPutInWorldForFree:
				if (cell == null) {
					return BoardManager.instance().canOccupyCell(wrapper.targetPoint, wrapper.itemId, null);
				}
				break;
			case GameMode.GameActionStorage:
				if (cell == null) {
					return BoardManager.instance().canUnstore(wrapper.targetPoint, wrapper.itemId);
				}
				return false;
			case GameMode.GameActionClear:
			case GameMode.GameActionPutInWorld:
				Item item = ItemBase.loadById(wrapper.itemId);
				// Ground tiles, wall tiles and wall decorations are checked as placements even
				// over an occupied point.
				if (cell == null ||
					(item != null && (item.isGroundTile() || item.isWallTile() || item.isWallDecoration()))) {
					// These actions are valid if the cell is unoccupied _OR_
					// if the cell is occupied BUT the item itself will always
					// take precedence over any occupation of the point if its
					// either a ground tile, wall tile, or decoration on wall
					BoardBase board = Board.currentBoard();
					Vertex vt = wrapper.targetPoint;
					// An unknown item id on an empty point falls through to the plain cell check.
					if (item != null && item.isGroundTile()) {
						return board.isOnBoard(vt, item);
					} else if(item != null && (item.isWallTile() || item.isWallDecoration())) {
						// The wall side comes from the item rotation. Placement needs a wall
						// feature on the board, a valid wall point on it, and the wall manager's
						// approval.
						int wallType = BoardManager.instance().wallTypeForItemRotation(wrapper.itemRotation);
						WallFeature wallFeature = (WallFeature)board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
						return (wallFeature != null) && wallFeature.isValidWallPoint(vt) &&
							WallFeatureManager.instance().canPlaceOnWall(vt, wrapper.itemId, wallType);
					} else {
						return BoardManager.instance().canAddCell(wrapper.targetPoint, wrapper.itemId);
					}
				}
				break;
			default:
				break;
		}
		if (cell == null) return false;
		return isActionValidOnCell(action, cell);
	}
	
	public static boolean isActionValidOnCell(int action, Cell cell) {
		SelectionHandlerDelegate delegate = SelectionHelper.instance().managerDelegate
				.selectionHandler();
		// Without an active selection handler, no action is valid on any cell.
		if (delegate == null) return false;
		return delegate.isActionValidOnCell(action, cell);
	}
	
	public static Cell getTargetCellForWrapper(ActionWrapper wrapper) {
		return Board.currentBoard().targetCellAtPoint(wrapper.targetPoint, wrapper.itemId);
	}
	
	public static void performAction(ActionWrapper wrapper) {
		SelectionHelper.instance().managerDelegate.performAction(wrapper);
	}
	
	public static void playActionSound(ActionWrapper wrapper) {
		SelectionHelper.instance().managerDelegate.playActionSound(wrapper);
	}

	// These helpers convert between modes (which are user supplied actions)
	// and individual discrete actions
		
	public static int getActionForMode(int mode) {
		// Mode numbers differ from action numbers: GameModePrepare (5) maps to GameActionPrepare
		// (6). Modes with no entry, such as Move or Rob, give GameActionNone.
		switch (mode) {
		case GameMode.GameModeShowMarket:
			return GameMode.GameActionShowMarket;
		case GameMode.GameModeMarket:
			return GameMode.GameActionMarket;
		case GameMode.GameModePutInWorld:
			return GameMode.GameActionPutInWorld;
		case GameMode.GameModePutInWorldForFree:
			return GameMode.GameActionPutInWorldForFree;						
		case GameMode.GameModePrepare:
			return GameMode.GameActionPrepare;
		case GameMode.GameModeFertilize:
			return GameMode.GameActionFertilize;
		case GameMode.GameModeStorage:
			return GameMode.GameActionStorage;
		case GameMode.GameModeSell:
			return GameMode.GameActionSell;
		case GameMode.GameModeClear:
			return GameMode.GameActionClear;
		case GameMode.GameModeWater:
			return GameMode.GameActionWater;
		case GameMode.GameModeFeed:
			return GameMode.GameActionFeed;
		case GameMode.GameModeHarvest:
			return GameMode.GameActionHarvest;
		case GameMode.GameModeStartContract:
			return GameMode.GameActionStartContract;
		case GameMode.GameModeDoMission:
			return GameMode.GameActionDoMission;
		case GameMode.GameModeFight:
			return GameMode.GameActionFight;
		case GameMode.GameModeUseService:
			return GameMode.GameActionUseService;
		default:
			return GameMode.GameActionNone;		
		}
	}
	
	/**
	 * Reverse of getActionForMode, except Prepare and Sell have no entry and return GameModeNone.
	 * Mode 5 therefore goes to action 6 and back to 0.
	 */
	public static int getModeForAction(int action) {
		switch (action) {
		case GameMode.GameActionShowMarket:
			return GameMode.GameModeShowMarket;
		case GameMode.GameActionMarket:
			return GameMode.GameModeMarket;
		case GameMode.GameActionPutInWorld:
			return GameMode.GameModePutInWorld;
		case GameMode.GameActionPutInWorldForFree:
			return GameMode.GameModePutInWorldForFree;
		case GameMode.GameActionFertilize:
			return GameMode.GameModeFertilize;
		case GameMode.GameActionStorage:
			return GameMode.GameModeStorage;
		case GameMode.GameActionClear:
			return GameMode.GameModeClear;
		case GameMode.GameActionWater:
			return GameMode.GameModeWater;
		case GameMode.GameActionFeed:
			return GameMode.GameModeFeed;
		case GameMode.GameActionHarvest:
			return GameMode.GameModeHarvest;
		case GameMode.GameActionStartContract:
			return GameMode.GameModeStartContract;
		case GameMode.GameActionDoMission:
			return GameMode.GameModeDoMission;
		case GameMode.GameActionFight:
			return GameMode.GameModeFight;
		case GameMode.GameActionUseService:
			return GameMode.GameModeUseService;
		default:
			return GameMode.GameModeNone;
		}
	}
	
}
