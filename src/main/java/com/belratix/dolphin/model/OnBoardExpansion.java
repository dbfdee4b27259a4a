/*
 * Models the tappable expansion marker for item-based board growth and acts as a singleton factory
 * that returns the block-based subclass when the USE_BLOCK_EXPANSION config flag is set.
 * expandIfNeeded ray-casts a tap against the marker's view; on a hit it calls expand while the
 * arrow shows and complete otherwise. nextExpansion scans board-expanding reward items for the
 * smallest size beyond the allowed width and height. expand then opens a dialog with the paid and
 * free item ids. In this base class construction is never shown, complete returns false, and reset
 * and refresh do nothing.
 */
package com.belratix.dolphin.model;

import android.graphics.Point;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.OnBoardExpansionDialogView;
import com.belratix.dolphin.view.OnBoardExpansionDriveStar;

import java.util.Iterator;

public class OnBoardExpansion extends DriveModel {
	/**
	 * Created on the first instance call; the config flag is read only then, so the chosen class
	 * stays fixed afterwards.
	 */
	private static OnBoardExpansion instance;
	public static OnBoardExpansion instance() {
		if(instance==null) {
			if(ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) {
				instance = new OnBoardBlockExpansion();
			} else {
				instance = new OnBoardExpansion();
			}
		}
		return instance;
	}
	//////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new OnBoardExpansionDriveStar(this);
	}
	//////////////////////////////////////////////////////////////////////////////////////////
	public boolean expand() {
		int[] ids = this.nextExpansion();
		// The dialog needs both the paid and the free item id.
		if(ids==null||ids.length<2) {
			return false;
		}
		OnBoardExpansionDialogView expansionDialogView = OnBoardExpansionDialogView.viewWithExpansion(CallCenter.getGameActivity(), ids[0], ids[1]);
		expansionDialogView.show();
		return true;
	}
	public boolean expandIfNeeded(CGPoint touch) {
		// Reset on every call, even when the tap misses the marker.
		ViewUtil.dontShowDialogsUntil = 0;
		
		// When neither the arrow nor construction is shown there is nothing to hit, so the ray
		// cast is skipped.
		if(!this.shouldShowArrow() && !this.shouldShowConstruction()) {
			return false;
		}

		// Touch coordinates are truncated to whole pixels for the camera ray; the 1.0F factor
		// leaves the values unchanged.
		Point p = new Point((int) (touch.x * 1.0F), (int) (touch.y * 1.0F));
		Line ray = DriveEngine.currentScene.getCameraRay(p);
		Vertex v = Vertex.make();
		boolean b = this.associatedView().intersectsWithRay(ray, v);

		if(b) {
			// With the arrow showing a new expansion is available; otherwise the hit is on the
			// construction, so completion is tried.
			if(shouldShowArrow()) {
				return expand();
			}
			else {
				return complete();
			}
		}
		return false;
	}
	
	public int[] nextExpansion() {
		// Best size starts at the maximum so that the first qualifying item is taken.
		int bestWidth = Integer.MAX_VALUE;
		int bestHeight = Integer.MAX_VALUE;
		int bestExpansionItem = 0;
		int bestExpansionItemWithoutCost = 0;
		
		if(GameContext.instance().items!=null && GameContext.instance().items.values()!=null) {
			Iterator<Item> iterator = GameContext.instance().items.values().iterator();
			while(iterator.hasNext()) {
				Item item = iterator.next();
				if(item.rewardType!=ItemBase.ITEM_REWARD_TYPE_EXPAND_BOARD) {
					continue;
				}
				int boardWidth = item.rewardValue;
				int boardHeight = item.rewardValue2;
				// Pick the smallest expansion that is larger than the currently allowed board
				if((boardWidth<=BoardManager.instance().allowedWidth() && boardHeight<=BoardManager.instance().allowedHeight())
						|| boardWidth>bestWidth || boardHeight>bestHeight) {
					// Skips items the board already fits in both dimensions and items larger than
					// the current best in either dimension.
					continue;
				}
				// A smaller candidate discards the ids kept for the previous size, so the paid and
				// free ids belong to the same size. For example, with best 10x10 and paid id 5, a
				// free 8x10 item id 7 resets both ids and sets free to 7; a later paid 8x10 item
				// id 9 then sets paid to 9.
				if(boardWidth<bestWidth || boardHeight<bestHeight) {
					bestExpansionItem = 0;
					bestExpansionItemWithoutCost = 0;
				}
				if(item.cost>0){
					bestExpansionItem = item.id;
				}
				else {
					bestExpansionItemWithoutCost = item.id;
				}
				bestWidth = boardWidth;
				bestHeight = boardHeight;
			}		
		}

		// Offered only when a paid item exists for the best size and the player's level meets the
		// minimum level of the free item looked up by id.
		if(bestExpansionItem!=0
				&& ItemBase.loadById(bestExpansionItemWithoutCost).minLevel<=GameContext.instance().userInfo.getLevel()) {
			return new int[] {bestExpansionItem, bestExpansionItemWithoutCost};
		}
		
		return null;
	}

	public boolean shouldShowArrow() {
		GameActivityBase activity = CallCenter.getGameActivity();

		// Each check below hides the arrow: the player is in the tutorial, the feature is off, the
		// board is not home, there is no next expansion, the market tab is open, a screenshot
		// activity is current, or an edit mode such as move, sell, placing or storage is active.
		if(TutorialParser.instance().isUserInTutorial()) {
			return false;
		}
		
		if(!RootAppBase.HAS_ON_BOARD_EXPANSION()) {
			return false;
		}
		
		if(!GameContext.instance().isCurrentBoardHome()) {
			return false;
		}
		
		if(nextExpansion()==null) {
			return false;
		}
		
		if(activity.isMarketTabMode()) {
			  return false;
		}
		
		if(AppBase.instance().currentActivity() instanceof ScreenShotActivity) {
			return false;
		}
		
		if(activity.mode==GameMode.GameModeMove ||
		activity.mode==GameMode.GameModeSell ||
		activity.mode==GameMode.GameModePutInWorld ||
		activity.mode==GameMode.GameModePutInWorldForFree ||
		activity.mode==GameMode.GameModeStorage) {
			return false;
		}
		return true;
	}

	public boolean shouldShowConstruction() {
		// The base class has no construction phase, so expandIfNeeded reacts only while the arrow
		// shows.
		return false;
	}

	public boolean complete() {
		return false;
	}

	public void reset() {
		
	}

	public void refresh() {
		
	}
}
