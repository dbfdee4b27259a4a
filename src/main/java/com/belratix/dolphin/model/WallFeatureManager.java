/*
 * Places, replaces, sells and stores items on the two walls of the current board, which its wall
 * feature holds as an x wall and a z wall. Callers pass wallType 1 for the x wall and any other
 * value (normally 2) for the z wall. A change follows one path: check the item and whether it can
 * be unstored or bought, log a ChangeEvent stamped with the game time, edit the slot's tile or
 * decoration id, then clear and refresh the wall's view. Screen touches are mapped to a wall by
 * asking each wall's WallDriveStar view for a slot index, testing the x wall first.
 */
package com.belratix.dolphin.model;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.WallDriveStar;

import java.util.ArrayList;
import java.util.List;

public class WallFeatureManager {
	private static WallFeatureManager instance;
	
	/**
	 * Created on the first call and shared by every later caller.
	 */
	public static WallFeatureManager instance(){
		if(instance == null){
			instance = new WallFeatureManager();
		}
		return instance;
	}
	
	/**
	 * Returns true only when all of these hold: the item can be unstored or bought, it exists, it
	 * is a wall tile or a decoration whose spot is still free, the vertex is a valid wall point,
	 * and the vertex lies on a wall line (x or z is 0). For example (3,0,0) passes the last test
	 * but (3,0,2) fails it.
	 */
	public boolean canPlaceOnWall(Vertex v, int itemId, int wallType){
		if(BoardManager.instance().canUnstoreOrBuyItemId(itemId) == false) {
			return false;
		}
		
		boolean canPlace = false;
		Item item = ItemBase.loadById(itemId);
		WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		if(null == item){
			return false;
		}
		// Rejects items that are neither a tile nor a decoration. It also rejects decorations
		// whose point already holds one. Wall tiles skip the occupancy test.
		if(!item.isWallTile() && 
		   (!item.isWallDecoration() || (item.isWallDecoration() && wallFeature.isWallDecorationAtPoint(v, wallType)))){
			return false;
		}
		if (wallFeature.isValidWallPoint(v) == false)
			return false;
		
		if(v.x == 0 || v.z == 0){
			canPlace = true;
		}
		return canPlace;
	}
	
	/**
	 * Snaps a touch to the screen point of the ground cell in front of the touched wall slot.
	 * Index i on the x wall maps to vertex (i+0.5, 0, 0.5), and on the z wall to (0, 0, i+0.5)
	 * with x at 0.5. With no wall feature, or no hit on either wall, the touch comes back
	 * unchanged.
	 */
	public CGPoint pointForGroundNextToWall(CGPoint touchPoint){
		WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		if(wallFeature == null){
			return touchPoint;
		}
		WallDriveStar wallX = (WallDriveStar)wallFeature.wallx().associatedView();
		int wallIntersection;
		wallIntersection = wallX.wallIntersectionAt(touchPoint);
		// -1 means the touch misses this wall. The x wall is tried first, so it wins where a touch
		// hits both walls.
		if(-1 != wallIntersection){
			return DriveScene.instance().screenCoordinatesForVertex(Vertex.make(wallIntersection + .5f, 0,.5f));
		}
		WallDriveStar wallZ = (WallDriveStar)wallFeature.wallz().associatedView();
		wallIntersection = wallZ.wallIntersectionAt(touchPoint);
		if(-1 != wallIntersection){
			return DriveScene.instance().screenCoordinatesForVertex(Vertex.make(.5f, 0, wallIntersection + .5f));
		}
		return touchPoint;
	}
	
	/**
	 * Puts itemId at slot x of the chosen wall. A wall tile replaces the slot's tile and keeps its
	 * decoration; a decoration keeps the tile. Returns false when the item is missing, cannot be
	 * placed, or cannot be unstored or bought. Returns true on success, or when the slot already
	 * holds that item.
	 */
	public boolean replaceWallHelper(int itemId, int x, int wallType){
		ChangeEvent.ReplaceWallx replaceWallX = null;
		ChangeEvent.ReplaceWallz replaceWallZ = null;
		int itemToStore = 0;
		Item item = ItemBase.loadById(itemId);		
		// wallType 1 puts the point on the x wall line (x,0,0); any other value uses the z wall
		// line (0,0,x).
		Vertex point = 1 == wallType ? Vertex.make((float) x, 0, 0) : Vertex.make(0, 0, (float) x);
		// Decorations must pass canPlaceOnWall, which also checks the slot is free; tiles may
		// replace whatever is there.
		if (null != item && 
			( item.isWallTile() || (item.isWallDecoration() && canPlaceOnWall(point, itemId, wallType)))) 
		{
			if (BoardManager.instance().canUnstoreOrBuyItemId(itemId) == false) {
				return false;
			}
			
			WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
			// The same-item test runs before anything is unstored or bought, so re-choosing the
			// current item costs nothing.
			if (1 == wallType) {
				if (itemId == wallFeature.wallx().getItemId(x)) {
					// trying to change the wall to what is currently there, don't do anything
					return true;
				}
			}
			else if (2 == wallType) {
				if (itemId == wallFeature.wallz().getItemId(x)) {
					// trying to change the wall to what is currently there, don't do anything
					return true;
				}
			}
			
			boolean shouldTakePrice = false;
			// Takes the item from storage or buys it. The result is recorded as the event's
			// charged flag and gates the rewards below.
			shouldTakePrice = BoardManager.instance().unstoreOrBuyItemId(itemId);		
			Board.currentBoard();
			Rect rect = new Rect();			
			if (1 == wallType) {
				replaceWallX = new ChangeEvent.ReplaceWallx();
				replaceWallX.time = GameContext.instance().now();
				replaceWallX.x = x;
				replaceWallX.itemId = item.id;
				replaceWallX.charged = shouldTakePrice;
				GameContext.instance().addChangeEvent(replaceWallX);
				
				if(item.isWallTile()){
	    			// The old tile id is kept so it can go to storage after the swap.
	    			itemToStore = wallFeature.wallx().getItemId(x);
	    			wallFeature.wallx().setItem(itemId, wallFeature.wallx().getDecorationItemId(x), x);
	    		} else {
	    			wallFeature.wallx().tiles();
					wallFeature.wallx().setItem(wallFeature.wallx().getItemId(x), itemId, x);
	    		}
	    		wallFeature.wallx().clearAssociatedView();
	    		wallFeature.wallx().refreshView();
	    		
	    		// The reward rect's origin is the slot position along the wall that changed: (x,
	    		// 0) for the x wall, (0, x) for the z wall.
	    		rect.x = x;
	    		rect.y = 0;
			}
			else {
				replaceWallZ = new ChangeEvent.ReplaceWallz();
				replaceWallZ.time = GameContext.instance().now();
				replaceWallZ.z = x;
				replaceWallZ.itemId = item.id;
				replaceWallZ.charged = shouldTakePrice;
				GameContext.instance().addChangeEvent(replaceWallZ);
				
				if(item.isWallTile()){
	    			itemToStore = wallFeature.wallz().getItemId(x);
	    			wallFeature.wallz().setItem(itemId, wallFeature.wallz().getDecorationItemId(x), x);
	    		} else {
	    			wallFeature.wallz().tiles();
					wallFeature.wallz().setItem(wallFeature.wallz().getItemId(x), itemId, x);
	    		}
	    		wallFeature.wallz().clearAssociatedView();
	    		wallFeature.wallz().refreshView();
	    		
	    		rect.x = 0;
	    		rect.y = x;
			}
			
			wallFeature.refreshDoorsInfo();		
			
			// Stays 0 when a decoration was placed, so only a displaced tile is stored.
			if(itemToStore != 0){
				BoardManager.instance().storeItem(itemToStore);
			}
			
			// Experience and quest progress are granted only when the player was charged, not when
			// the item came out of storage.
			if(shouldTakePrice){
				// The footprint is the item's size over 120; e.g. an item 240 wide gives a rect
				// width of 2.
				rect.width = item.width / 120;
				rect.height =item.height / 120;
				InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, (int)item.experience, rect);
				QuestManager.instance().gainItem(item, 1);
				QuestManager.instance().spendCash((int)item.cost, item);
				QuestManager.instance().placeItem(item);
			}
			
			UserAchievement.increaseItemCountRankIfNeeded(true, true);
			return true;
		}
		return false;
	}
	
	public boolean replaceWallWithItemIdAtX(int itemId, int x){
		return replaceWallHelper(itemId, x, 1);
	}
	
	public boolean replaceWallWithItemIdAtZ(int itemId, int z){
		return replaceWallHelper(itemId, z, 2);
	}

	/**
	 * Replaces the wall at each index in turn; returns how many were replaced.
	 */
	public int replaceWallWithItemId(int itemId, List<Integer> indices, int wallType){
		int replaced = 0;
		// Failed indices are skipped. Each success goes through the full helper, so each one may
		// unstore or buy a separate copy.
		for (int x : indices) {
			if (replaceWallHelper(itemId, x, wallType)) {
				replaced++;
			}
		}
		return replaced;
	}

	/**
	 * Sells the decoration at slot x: logs the sale, pays the item's selling price as a cash
	 * reward shown at the slot, clears the decoration id and refreshes the wall. An empty slot
	 * changes nothing. Every path returns true.
	 */
	public boolean sellWallDecoration(int x, int wallType){
		WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		Wall wall = 1 == wallType ? wallFeature.wallx() : wallFeature.wallz();
		Item item = ItemBase.loadById(((Wall.RestaurantWallTile)wall.tiles().get(x)).getDecorationItemId());
		if (item != null) {
			ChangeEvent.SellWallDecoration change = new ChangeEvent.SellWallDecoration();
			change.time = GameContext.instance().now();
			change.x = x;
			change.wallType = wallType;
			GameContext.instance().addChangeEvent(change);

			Rect sellRect = new Rect();
			if (1 == wallType) {
				sellRect.x = (float) x;
				sellRect.y = 0f;
			}
			else {
				sellRect.x = 0f;
				sellRect.y = (float) x;
			}
			// The size is a float in units of 120, and zero falls back to 1; e.g. width 60 gives
			// 0.5 and width 0 gives 1.
			sellRect.width = (float) item.width / 120.0f;
			if (0f == sellRect.width)
				sellRect.width = 1f;
			sellRect.height = (float) item.height / 120.0f;
			if (0f == sellRect.height)
				sellRect.height = 1f;
			InteractiveReward.instance().addReward(InteractiveReward.RewardType.Cash, (int) item.sellingPrice, sellRect);

			// Wipe it from the tile.
			((Wall.RestaurantWallTile)wall.getTiles().get(x)).setDecorationItemId(0);
			wall.clearAssociatedView();
			wall.refreshView();
			// Door info is re-read only when the sold decoration was a door.
			if (item.isDoor()) {
				wallFeature.refreshDoorsInfo();
			}
		}
		return true;
	}
	
	/**
	 * Removes every decoration on the given tile list whose footprint overlaps the footprint
	 * itemId would take at position x, and stores each one. The list is compared by reference with
	 * the z wall's tiles to pick the wall; any other list is treated as the x wall.
	 */
	public void storeOverlappingDecorations(List<Wall.RestaurantWallTile> tiles, int x, int itemId){
		boolean testZ = false;
		WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		
		// Test against which wall we're intersecting.
		if(tiles == wallFeature.wallz().tiles()){
			testZ = true;
		}
		
		ItemBase item = ItemBase.loadById(itemId);
		if(item == null){
			return;
		}
		// On the z wall, footprints extend back from the anchor by their width. E.g. x=240 with
		// width 120 gives a left bound of 120 on the z wall, but 240 on the x wall.
		int leftBound = x - (testZ ? item.width : 0);
		
		Rect testRect = new Rect(leftBound, 0, item.width, item.height);
		
		ItemBase intersectItem;
		int itemRectX = 0;
		
		// i walks positions in steps of 120, so tile k sits at position k*120 and is read as
		// tiles.get(i/120).
		for(int i = 0; i < tiles.size() * 120; i+= 120){
			Wall.RestaurantWallTile tile = tiles.get(i/120);
			// Ids of 0 or below mean the slot has no decoration.
			if(tile.getDecorationItemId() > 0){ 
				intersectItem = ItemBase.loadById(tile.getDecorationItemId());
				itemRectX = i - (testZ ? intersectItem.width : 0);

				if(BoardBase.rectIntersectsRect(testRect, new Rect(itemRectX, 0, intersectItem.width, intersectItem.height))){
					// Remove intersecting items and store them.
					int temp = tile.getDecorationItemId();
					// The slot is cleared before the item is handed to storage.
					tile.setDecorationItemId(0);
					BoardManager.instance().storeItem(temp);
				}
			}
		}
	}
	
	/**
	 * Moves the decoration at slot x into storage. Returns false only for the last door, after
	 * showing an error dialog. An empty slot, an unstorable item or a failed store returns true
	 * with the tile unchanged.
	 */
	public boolean storeWallDecorationAtX(int x, int wallType){
		WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		Wall wall = null;
		Vertex point;
		if (1 == wallType) {
			wall = wallFeature.wallx();
			point = Vertex.make((float) x, 0, 0);
		}
		else {
			wall = wallFeature.wallz();
			point = Vertex.make(0, 0, (float) x);
		}
		
		
		Item item = ItemBase.loadById(((Wall.RestaurantWallTile)wall.tiles().get(x)).getDecorationItemId());
		if (item == null) {
			return true;
		}
		// A door is refused while doorCount() is 1, before storage is touched.
		if(item.isDoor() && wallFeature.doorCount() == 1){
			S8Activity activity = (S8Activity) AppBase.instance().currentActivity();
			ViewUtil.showOverlay(MessageDialogView.getView(
				activity,
				R.drawable.header_failure,
				activity.getString(ResourceHelper.getString("error_last_door_cannot_be_stored")),
				null,
				0,
				null));	
			return false;
		}
		// storeItem runs only for storable items, and the tile is cleared only if it reports
		// success.
		if(item.isStorable() && BoardManager.instance().storeItem(item.id)){
			((Wall.RestaurantWallTile)wall.getTiles().get(x)).setDecorationItemId(0);
			wall.clearAssociatedView();
			wall.refreshView();
			
			if(item.isDoor()){
				wallFeature.refreshDoorsInfo();
			}
			
			// The floating label gets a count of 1 and the storage icon's drawable id, shown at
			// the slot's vertex.
			List<Long> floatingTextRewards = new ArrayList<Long>();
			floatingTextRewards.add(new Long(1));
			floatingTextRewards.add(new Long(ResourceHelper.getDrawable("storage_small")));
			CallCenter.getGameActivity().showAnimatedLabel(floatingTextRewards, point);
			// The change event is logged only once storage has succeeded and the tile is cleared.
			ChangeEvent.StoreWallDecoration change = new ChangeEvent.StoreWallDecoration();
			change.time = GameContext.instance().now();
			change.x = x;
			change.wallType = wallType;
			GameContext.instance().addChangeEvent(change);
		}
		return true;
	}
	
	/**
	 * Returns 2 only when the touch misses the x wall and hits the z wall. An x-wall hit, no hit,
	 * or no wall feature all give 1.
	 */
	public int wallTypeForWallIntersection(CGPoint loc){
		WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		if(wallFeature == null){
			return 1;
		}
		WallDriveStar wallXStar = (WallDriveStar)wallFeature.wallx().associatedView();
		int x = wallXStar.wallIntersectionAt(loc);
		if(-1 != x){
			return 1;
		}
		
		WallDriveStar wallZStar = (WallDriveStar)wallFeature.wallz().associatedView();
		x = wallZStar.wallIntersectionAt(loc);
		if (-1 != x){
			return 2;
		}
		return 1;
	}
	
}
