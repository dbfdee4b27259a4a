/*
 * Applies cafe rules for placing items and for serving food onto counter cells, and batches
 * counter quantity changes before reporting them as change events. updateCounter records each
 * counter's net state change in cachedQuantityChanges, and flushCachedQuantityChanges turns every
 * entry into a ModifyStateCell event and empties the cache. Moving, updating or clearing a
 * counter, collapsing counters, and starting a contract the cash may not cover all flush first, so
 * pending deltas are logged ahead of the event that follows. serveItem finds a counter through
 * freeCounterForItemId, which can merge duplicate counters through collapseCounters.
 */
package com.belratix.cafe;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.BoardManagerBase;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.model.WallFeature;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CafeBoardManager extends BoardManagerBase {

	/**
	 * Pending net state change per counter, keyed "x,z,itemId,secondaryItemId"; entries are summed
	 * across updateCounter calls until a flush or reset.
	 */
	private Map<String,Integer> cachedQuantityChanges = new HashMap<String, Integer>(100);	
	
	/**
	 * Returns (amount, drawable id) pairs for the harvest animation: coins, then experience, then
	 * mastery only when the player meets the minimum mastery level and the item has mastery.
	 * Expects itemId to load to an item.
	 */
	public static List<Long> setupHarvestAnimationData(int itemId,
			long coinDelta, long expDelta, int currentPlayerLevel,
			int masteryDelta) {

		ItemBase item = ItemBase.loadById(itemId);
		LinkedList<Long> animationData = new LinkedList<Long>();
		animationData.add(new Long(coinDelta));
		animationData.add(new Long(R.drawable.coins_small));
		animationData.add(new Long(expDelta));
		animationData.add(new Long(R.drawable.exp_small));
		if ((currentPlayerLevel >= GameContext.instance().appConstants.minimumLevelForItemMastery)
				&& item.hasItemMastery()) {
			animationData.add(new Long(masteryDelta));
			animationData.add(new Long(R.drawable.mastery_small));
		}
		
		return animationData;
	}

	@Override
	public int allowedHeight() {
		
		// Returns 0 when no board is current.
		return (Board.currentBoard() != null) ? Board.currentBoard().height : 0;
	}
	
	@Override
	public int allowedWidth() {
		
		return (Board.currentBoard() != null) ? Board.currentBoard().width : 0;
	}
	
	@Override
	public int cachedCashDelta() {
		// Each cached delta is valued at the secondary item's income per unit and subtracted, so a
		// cached delta of -3 with income 5 gives 0 - (-3 * 5) = 15. Entries whose item cannot be
		// loaded are skipped.
		int cashDelta = 0;
		for (Map.Entry<String, Integer> entry : cachedQuantityChanges.entrySet()) {
			int state = entry.getValue();
			String[] key = entry.getKey().split(",");
			if (key.length < 4) {
				continue;
			}
			Item item = ItemBase.loadById(Integer.parseInt(key[3]));
			if (item == null) {
				continue;
			}
			cashDelta = (int) (cashDelta - (state * item.getIncomePerUnit()));
		}
		return cashDelta;		
	}
	
	public boolean canAddCellCheckStorage(int itemId) {
		return (numberOfItemsInStorage(itemId) > 0)?true:false;
	}
	
	@Override
	public boolean canOccupyCell(Vertex cellPoint, int itemId, Cell cellView) { 
		
		// Item id 2 is never accepted as a cell; the board also treats it as an empty square.
		if (itemId == 2) {
			return false;
		}
		Item item = ItemBase.loadById(itemId);
		// Wall tiles, ground tiles, wall decorations and unknown items are refused here; only
		// other items reach the base check.
		if (item != null && !item.isWallTile() && !item.isGroundTile() && !item.isWallDecoration()){
			return super.canOccupyCell(cellPoint, itemId, cellView);
		}
		return false;
	}
	
	@Override
	public boolean canPlaceOnWall(Vertex cellPoint, int itemId, int direction) {

		if (canUnstoreOrBuyItemId(itemId) == false) {
			return false;
		}
		
		Item item = ItemBase.loadById(itemId);
		Board currentBoard = Board.currentBoard();
		WallFeature wallFeature = (WallFeature) currentBoard.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		// Accepts a wall tile at any valid point, or a wall decoration only where the wall has no
		// decoration at that point and direction. The point must be valid and lie on the x = 0
		// edge with z >= 0 or on the z = 0 edge with x >= 0. Without a wall feature the result is
		// false.
		if ((item != null) && 
			( item.isWallTile() || 
			 ( item.isWallDecoration() && ((wallFeature == null) || (wallFeature.isWallDecorationAtPoint(cellPoint, direction) == false) ) ) ) && 
				 (wallFeature != null) && 
				 (wallFeature.isValidWallPoint(cellPoint)) && 
				 ((cellPoint.x == 0 && cellPoint.z >= 0) || (cellPoint.z == 0 && cellPoint.x >= 0))) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean clearCounter(Cell counter) {
		// Only a counter that holds an item and a nonzero quantity can be cleared.
		if (!counter.getItem().isCounter() || counter.getSecondaryItem().id == 0 || counter.getState() == 0) {
			return false;
		}

		// Flushing first logs any pending counter deltas ahead of the clear event.
		this.flushCachedQuantityChanges();

		counter.secondaryItemId = 0;
		counter.setState(0);
		counter.setStartTime(0);
		counter.flags = 0;
		counter.refreshView();

		ChangeEvent.ClearCounterCell changeEvent = new ChangeEvent.ClearCounterCell();
		changeEvent.time = GameContext.instance().now();
		changeEvent.x = counter.x;
		changeEvent.z = counter.z;
		changeEvent.itemId = counter.itemId;
		GameContext.instance().addChangeEvent(changeEvent);

		// Display ads if necessary
		AppLovinRewardedVideoAds.getInstance().playInterstitialForPlacement(
				RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_CLEAR_COUNTER.getValue(),
				CallCenter.getGameActivity()
		);
		
		return true;
	}

	public void collapseCounters() {
		// Keys are secondary item ids as strings, and the first counter found for each item
		// becomes the merge target. Two counters holding item 7 with states 4 and 3 end as 7 and
		// 0, and the second one is emptied through updateCounter.
		AbstractMap<String,Object> idMap = new StormHashMap();
		List<Cell> counters = BoardManager.instance().nonEmptyCounters();

		boolean changesMade = false;
		
		for (Cell counter : counters) {
			Cell mergeCandidate = (Cell)idMap.get(new Integer(counter.secondaryItemId).toString());
			if (mergeCandidate != null) {
				updateCounter(mergeCandidate, mergeCandidate.getState()+counter.getState());
				updateCounter(counter, 0);
				CallCenter.getGameActivity().showInfoMessage(String.format(Locale.ENGLISH, AppBase.instance().getBaseContext().getResources().getString(R.string.counters_merged), mergeCandidate.getSecondaryItem().name), 1, 3);
				
				changesMade = true;
			}
			else {
				idMap.put(new Integer(counter.secondaryItemId).toString(), counter);
			}
		}

		// The merges only cached the target's increase; flushing turns it into an event at once.
		if (changesMade) {
			this.flushCachedQuantityChanges();
		}
	}
	
	public List<Cell> counters() {

		return this.getCells(8, 1);
	}
		
	@Override
	public void flushCachedQuantityChanges() {
		for (Map.Entry<String, Integer> entry : cachedQuantityChanges.entrySet()) {
			int state = entry.getValue();
			String[] key = entry.getKey().split(",");
			// Keys built by updateCounter have four parts; shorter ones are skipped.
			if (key.length < 3) {
				continue;
			}
			int x = Integer.parseInt(key[0]);
			int z = Integer.parseInt(key[1]);
			int itemId = Integer.parseInt(key[2]);
			
			ChangeEvent.ModifyStateCell changeEvent = new ChangeEvent.ModifyStateCell();
			changeEvent.time = GameContext.instance().now();
			changeEvent.x = x;
			changeEvent.z = z;
			changeEvent.itemId = itemId;
			changeEvent.delta = state;
			GameContext.instance().addChangeEvent(changeEvent);
		}
		// Clearing after the loop means each entry is reported once.
		this.cachedQuantityChanges.clear();
	}

	/**
	 * Returns the first counter with no item, or else the last counter already holding itemId.
	 * Counters are collapsed and searched again for an empty one only when none holds itemId. The
	 * result is null when no counter is empty or matching even after merging.
	 */
	public Cell freeCounterForItemId(int itemId) {
		Cell mergeCandidate = null;
		List<Cell> counters = this.counters();
		for (Cell counter : counters) {
			if (counter.secondaryItemId <= 0) {
				return counter;
			}
			
			if (counter.secondaryItemId == itemId) {
				mergeCandidate = counter;
			}
		}
		if (mergeCandidate == null) {
			this.collapseCounters();
			counters = this.counters();
			for (Cell counter : counters) {
				if (counter.secondaryItemId <= 0) {
					return counter;
				}				
			}			
		}
		return mergeCandidate;
	}
	
	@Override
	public boolean moveCell(Cell cell, Vertex newCellPoint, int newRotation) {
		// Pending deltas are flushed before a counter moves, because the cache keys include its
		// old coordinates.
		if (cell.getItem().isCounter()) {
			this.flushCachedQuantityChanges();
		}
		return super.moveCell(cell, newCellPoint, newRotation);
	}
	
	public List<Cell> nonEmptyCounters() {
		
		List<Cell> counters = counters();
		List<Cell> result = new ArrayList<Cell>();
		
		for (Cell counter : counters) {
			if (counter.secondaryItemId > 0) {
				result.add(counter);
			}
		}
		
		return result;
	}
	
	/**
	 * Drops pending deltas without reporting them.
	 */
	@Override
	public void reset() {
		this.cachedQuantityChanges.clear();
	}
	
	public Cell serveItem(int itemId, int quantity) {
	
		Cell freeCounter = freeCounterForItemId(itemId);
		if (freeCounter == null) {
			return null;
		}
		
		// An empty counter takes the item; a matching counter keeps its item and adds to its
		// quantity.
		if (freeCounter.secondaryItemId <= 0) {
			freeCounter.secondaryItemId = itemId;
		}
		
		// This state change is set directly and never enters cachedQuantityChanges.
		freeCounter.setState(freeCounter.getState()+quantity);
		freeCounter.refreshView();
		return freeCounter;
	}
	
	public boolean serveItemFromInventory(int itemId) {

		Boolean success = false;
		GameContext gameContext = GameContext.instance();
		// Stored items are keyed by the item id as a string. A missing entry serves a quantity of
		// 0 but still claims a counter.
		UserItem userItem = gameContext.storedItems().get(String.valueOf(itemId));
		CellBase counter = serveItem(itemId, (userItem == null) ? 0 : userItem.count);

		if (counter != null) {
			success = true;
			ChangeEvent.ServeItemFromInventory changeEvent = new ChangeEvent.ServeItemFromInventory();
			changeEvent.time = gameContext.now();
			changeEvent.x = counter.x;
			changeEvent.z = counter.z;
			changeEvent.itemId = itemId;
			gameContext.addChangeEvent(changeEvent);

			// The whole stored stack is removed once it is served.
			gameContext.storedItems().remove(new Integer(itemId).toString());
		}
		
		return success;
	}
	
	@Override
	public boolean startContractCell(Cell cell, int newItemId) {
		ItemBase item = ItemBase.loadById(newItemId);
		// When the cost exceeds cash less the cached delta, pending changes are flushed so they
		// are logged before the contract.
		if (item != null && item.cost > GameContext.instance().userInfo.cash - this.cachedCashDelta()) {
			this.flushCachedQuantityChanges();
		}
		return super.startContractCell(cell, newItemId);
	}
	
	@Override
	public boolean updateCell(Cell cell, int newState) {
		// Counter updates flush first, so cached deltas precede this state change.
		if (cell.getItem().isCounter()) {
			this.flushCachedQuantityChanges();
		}
		return super.updateCell(cell, newState);
	}

	public boolean updateCounter(Cell cell, int newValue) {
		// Only counters holding an item accept a value, and negative values are refused.
		if (!cell.getItem().isCounter() || cell.getSecondaryItem().id <= 0) {
			return false;
		}

		if (newValue < 0) {
			return false;
		}		
		// Including secondaryItemId in the key keeps deltas for different items on the same
		// counter apart.
		String key = cell.x + "," + cell.z + "," + cell.itemId + "," + cell.secondaryItemId;
		int cellDelta = 0;
		if (this.cachedQuantityChanges.containsKey(key)) {
			cellDelta = this.cachedQuantityChanges.get(key).intValue();
		}
		// With cached -2, state 5 and new value 0, the delta is -7; it is sent at once and removed
		// from the cache.
		if (newValue <= 0) {
			// We want to delete this counter entirely.
			cellDelta = cellDelta - cell.getState();
			cell.setState(0);
			cell.secondaryItemId = 0;
			cell.flags = 0;			
			cell.setStartTime(0);

			if (!GameContext.instance().isCurrentBoardForeign()) {
				ChangeEvent.ModifyStateCell changeEvent = new ChangeEvent.ModifyStateCell();
				changeEvent.time = GameContext.instance().now();
				changeEvent.x = cell.x;
				changeEvent.z = cell.z;
				changeEvent.itemId = cell.itemId;
				changeEvent.delta = cellDelta;
				GameContext.instance().addChangeEvent(changeEvent);

				cachedQuantityChanges.remove(key);
			}
		}
		else {
			// On a foreign board nothing is cached or sent, but the local state still changes.
			// Going from state 5 to 3 with nothing cached stores -2.
			if (!GameContext.instance().isCurrentBoardForeign()) {
				cellDelta = cellDelta + newValue - cell.getState();
				cachedQuantityChanges.put(key, cellDelta);
			}
			
			cell.setState(newValue);
		}
		cell.refreshView();
		return true;
	}
}
