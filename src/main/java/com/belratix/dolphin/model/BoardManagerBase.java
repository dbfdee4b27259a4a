/*
 * Applies the player's board actions to the shared GameContext state. These actions include
 * placing, moving, selling, storing and unstoring items, harvesting, watering, fertilizing,
 * running factory contracts and buying expansions. Most actions follow one order: a can… check,
 * then a ChangeEvent stamped with the current time and cell position queued through
 * GameContext.addChangeEvent, then changes to the cell, the stored-item map and the UserInfo
 * balances. Quests, achievements and InteractiveReward rewards are updated last. Rewards queued on
 * InteractiveReward come back through rewardCollected, because the constructor registers this
 * object as that singleton's delegate. Empty hooks such as cellAdded, cachedCashDelta and
 * flushCachedQuantityChanges are left for subclasses to fill in.
 */
package com.belratix.dolphin.model;

import android.graphics.RectF;
import android.util.Log;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemMasteryDialogView;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsRewardManager;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.cafe.CafeBoardManager;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.utilities.DialogManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Declares no instance fields. Every method reads and writes singletons such as
 * GameContext.instance(), Board.currentBoard(), QuestManager and InteractiveReward, so calls from
 * different places all act on the same game state.
 */
public class BoardManagerBase implements InteractiveReward.Delegate {

	protected final static int MAX_ANIMATED_LABELS_TO_SHOW = 10;
	/**
	 * Result codes returned by gather, gatherAllAnimalsTrees, gatherAllWateredBuildings and
	 * fertilizeAll. Failed also covers a missing reflection method and a non-positive fertilize
	 * cost, and NoTarget means no cell qualified.
	 */
	public final static int BoardManagerResultFailed = 0;
	public final static int BoardManagerResultSuccess = 1;
	public final static int BoardManagerResultInsufficientFavor = 2;
	public final static int BoardManagerResultNoTarget = 3;
	
	/**
	 * Creating any instance makes it the InteractiveReward delegate, replacing whichever manager
	 * was registered before. Cash, experience, karma and food from rewards are only credited once
	 * they reach rewardCollected on the latest instance.
	 */
	protected BoardManagerBase(){
		InteractiveReward.instance().delegate = this;
	}
	
	/**
	 * Only refreshes the on-board expansion view; no board or stored-item state is touched.
	 */
	public void reset() {
		OnBoardExpansion.instance().refreshView();
	}

	/**
	 * Merges stored counts into itemCounts, keyed by item id; entries with a count of zero are
	 * skipped. An id already in the map is summed, so 3 on the board plus 2 in storage gives 5.
	 * The storage map is keyed by the id as a String, while the result is keyed by the Integer
	 * itemId.
	 */
	private void addOffBoardItemCountsToDictionary(
			HashMap<Integer, Integer> itemCounts) {
	    for (UserItem storedItem : GameContext.instance().storedItems().values()){
	    	if (storedItem.count == 0) continue;
	    	int count = storedItem.count;
	    	if (itemCounts.containsKey(storedItem.itemId)) count += itemCounts.get(storedItem.itemId);
	    	itemCounts.put(storedItem.itemId, count);
	    }
	}

	/**
	 * The base manager always reports fertilize-all as available.
	 */
	public boolean isFertilizeAllSupported (){
		return true;
	}

	/**
	 * Caps the usable width only while the player is in the tutorial on their own board: 240 at
	 * level 1 and 360 at level 2. Otherwise the cap is 0, meaning none. The result is the smaller
	 * of board width and cap, e.g. level 1 on a 600-wide board gives 240, and a 200-wide board
	 * gives 200. With no current board it returns 0, and a null userInfo counts as level 0, so no
	 * cap applies.
	 */
	public int allowedWidth() {
		GameContextBase game = GameContext.instance();
		int allowedWidth = 0;
		if (TutorialParser.instance().isUserInTutorial() && !game.isCurrentBoardForeign()) {
			int userTutorialStage = game.userInfo != null ? game.userInfo.getLevel() : 0;
			if (userTutorialStage == 1) allowedWidth = 240;
			else if (userTutorialStage == 2) allowedWidth = 360;
		}
		int boardWidth = 0;
		BoardBase board = Board.currentBoard();
		if (board != null) boardWidth = board.width;
		return (allowedWidth <= 0 || (boardWidth <= allowedWidth)) ? boardWidth : allowedWidth;
	}

	/**
	 * Same tutorial cap rule as allowedWidth, applied to the board height.
	 */
	public int allowedHeight() {
		GameContextBase game = GameContext.instance();
		int allowedHeight = 0;
		if (TutorialParser.instance().isUserInTutorial() && !game.isCurrentBoardForeign()) {
			if (game.userInfo.getLevel() == 1) allowedHeight = 240;
			else if (game.userInfo.getLevel() == 2) allowedHeight = 360;
		}
		int boardHeight = 0;
		BoardBase board = Board.currentBoard();
		if (board != null) boardHeight = board.height;
		return (allowedHeight <= 0 || (boardHeight <= allowedHeight)) ? boardHeight : allowedHeight;
	}

	/**
	 * Tests rect1 against only the "body" of rect2, the part left after trimming a square from
	 * each end of its long side. The square's side is the rect's thickness. For rect2 at (0,0)
	 * sized 120×20, xOffset is 20 and the body spans x 20 to 100, y 0 to 20. A rect that is not
	 * wider than it is tall is trimmed along y instead. Coordinates are truncated to int first.
	 */
	protected boolean rectIntersectsRect2Body(RectF rect1, RectF rect2) {
	    int xOffset = 0;
	    int yOffset = 0;
	    if (rect2.width() > rect2.height()) {
	        xOffset = (int) rect2.height();
	    }
	    else {
	    	yOffset = (int) rect2.width();
	    }

	    int left = (int)rect2.left + xOffset;
	    int top = (int)rect2.top + yOffset;
		return rect1.intersects(left, top, (float)(left + rect2.width() - xOffset*2), (float)(top + rect2.height() - yOffset*2));
	}

	/**
	 * position is scaled by 120 into the integer coordinates cells store; the other cell's
	 * footprint comes from its own item size. RectF.intersects is strict, so items that only share
	 * an edge do not collide. When both items are fences, an overlap counts only if either body
	 * reaches into the other rect, so fence ends may overlap where pieces meet.
	 */
	public boolean intersectsAtPoint(Cell cell, Vertex position, Item item) {
		ItemBase itemBase = cell.getItem();
    	int x = (int)(position.x*120.0F);
    	int z = (int)(position.z*120.0F);

		RectF targetRect = new RectF(cell.x,
									 cell.z,
									 cell.x + itemBase.width,
									 cell.z + itemBase.height);
		RectF ourRect = new RectF(x,
								  z,
								  x + item.width,
								  z + item.height);

		if (RectF.intersects(targetRect, ourRect)) {
			if (item.isFence() && itemBase.isFence()) {
				return rectIntersectsRect2Body(targetRect, ourRect) || rectIntersectsRect2Body(ourRect, targetRect);
			}
			return true;
		}

		return false;
	}

	/**
	 * Wall placement is rejected for every position and item here.
	 */
	public boolean canPlaceOnWall(Vertex position, int itemId, int itemRotation) {
		return false; // wall placement is not supported in the base class
	}

	/**
	 * Looks up storage by the unrotated id, so every rotation of an item shares one count. Unknown
	 * item ids and items with no stored entry give 0.
	 */
	public int numberOfItemsInStorage(int itemId){
    	ItemBase itemBase = ItemBase.loadById(itemId);
    	if(itemBase != null){
	    	UserItem userItem = GameContext.instance().storedItems().get(new Integer(itemBase.getUnrotatedItemId()).toString());
	    	if (userItem != null) return userItem.count;
    	}
		return 0;
	}

    /**
     * Adds quantity to the entry keyed by the unrotated id, or creates one with an empty giftName,
     * and stamps lastStoredTime with the game clock. It fails for itemId ≤ 0, an unknown item or a
     * non-storable item. quantity is added as given, so 0 leaves the count unchanged but still
     * refreshes the timestamp.
     */
    public boolean storeItem(int itemId, int quantity) {
    	if (itemId > 0) {
    		ItemBase itemBase = ItemBase.loadById(itemId);
    		if (itemBase != null && itemBase.isStorable()) {
	        	HashMap<String, UserItem> storedItems = GameContext.instance().storedItems();
	        	int unrotatedItemId = itemBase.getUnrotatedItemId();
	        	UserItem userItem = storedItems.get(String.valueOf(unrotatedItemId));
	        	if (userItem != null) {
	        		userItem.count += quantity;
	        		userItem.lastStoredTime = GameContext.instance().now();
	        	}
	        	else {
		        	userItem = new UserItem();
		        	userItem.itemId = unrotatedItemId;
		        	userItem.count = quantity;
		        	userItem.giftName = "";
		        	userItem.lastStoredTime = GameContext.instance().now();
		        	storedItems.put(String.valueOf(unrotatedItemId), userItem);
	        	}
	        	UserAchievement.increaseItemCountRankIfNeeded(true, true);
	        	return true;
    		}
    	}
    	return false;
	}

    /**
     * Stores first, then overwrites giftName on the shared entry. Storing the same unrotated item
     * again with another gift name replaces the earlier name.
     */
    public boolean storeItem(int itemId, int quantity, String giftName) {
    	boolean storeSucceeded = storeItem(itemId, quantity);
    	if (storeSucceeded) {
    		if (itemId > 0) {
        		ItemBase itemBase = ItemBase.loadById(itemId);
	        	HashMap<String, UserItem> storedItems = GameContext.instance().storedItems();
	        	int unrotatedItemId = itemBase.getUnrotatedItemId();
	        	UserItem userItem = storedItems.get(String.valueOf(unrotatedItemId));
	        	if (userItem != null) {
	        		userItem.giftName = giftName;
	        	}
    		}
    		return true;
    	}
    	return false;
	}

	public boolean storeItem(int itemId) {
		return storeItem(itemId, 1);
	}

	public boolean storeItem(Item item) {
		return storeItem(item.id, 1);
	}

	/**
	 * canUnstore is checked with the unrotated id. The storage entry is removed when its last unit
	 * is taken, otherwise decremented. The UnstoreCell event and the new cell use the itemId as
	 * passed, so a rotated variant is placed as given. A cell whose item has maturity starts its
	 * timer now; otherwise startTime is 0. Returns null whenever nothing is placed.
	 */
	public Cell unstore(Vertex position, int itemId) {
    	ItemBase itemBase = ItemBase.loadById(itemId);
    	final int unrotatedItemId = itemBase.getUnrotatedItemId();

    	if (!canUnstore(position, unrotatedItemId))
    		return null;

    	GameContextBase game = GameContext.instance();

    	UserItem userItem = game.storedItems().get(String.valueOf(unrotatedItemId));
    	if (userItem == null) return null;

    	if (userItem.count > 0) {
        	if (userItem.count == 1) {
        		game.storedItems().remove(String.valueOf(unrotatedItemId));
        	}
        	else {
        		int newCount = userItem.count - 1;
        		userItem.count = newCount;
        	}

        	int now = game.now();

        	ChangeEvent.UnstoreCell changeEvent = new ChangeEvent.UnstoreCell();
        	changeEvent.time = now;
        	changeEvent.x = (int) (position.x * 120.0F);
        	changeEvent.z = (int) (position.z * 120.0F);
        	changeEvent.itemId = itemId;
        	GameContext.instance().addChangeEvent(changeEvent);

        	itemBase = ItemBase.loadById(itemId);
        	Cell cell = new Cell((int) (position.x * 120.0F), (int) (position.z * 120.0F), itemId, (itemBase.maturity > 0 ? now : 0));

        	game.board.addCell(cell);

        	cellUnstored(cell, now);

        	return cell;
    	}
    	return null;
	}

	/**
	 * Returns false when a unit came from storage and true when the item was bought. The storage
	 * lookup uses itemId as given, not its unrotated id, and a count that reaches 0 stays in the
	 * map. The buy path deducts cash and favor without checking balances, so callers are expected
	 * to pass canUnstoreOrBuyItemId first.
	 */
	public boolean unstoreOrBuyItemId(int itemId) {
		UserItem userItem = GameContext.instance().storedItems().get(String.valueOf(itemId));
		if (userItem != null && userItem.count > 0) {
			userItem.count -= 1;
			// Loot items also refresh the market tab mode, not just the tab view, when one is
			// taken from storage.
			if ((ItemBase.loadById(userItem.itemId).flags & ItemBase.ITEM_FLAG_LOOT) != 0) {
				CallCenter.getGameActivity().refreshMarketTabMode();
			}
			CallCenter.getGameActivity().updateMarketTabView();
			// taken from storage, nothing was bought
			return false;
		}

		UserInfo userInfo = GameContext.instance().userInfo;
		ItemBase item = ItemBase.loadById(itemId);
		// Flushes cached quantity changes first when the cost exceeds the cash left after the
		// cached delta, so the deduction below applies to the real balance.
		flushCachedQuantityChangesIfNecessary(item.cost);

		userInfo.cash -= item.cost;
		userInfo.favorAmount -= item.favorCost;
		userInfo.totalSpentCash += item.cost;
		userInfo.totalSpentFavorPoints += item.favorCost;
		UserAchievement.increaseRankIfNeeded(70, true, true);
		UserAchievement.increaseRankIfNeeded(60, true, true);
		return true;
	}

	/**
	 * The base manager has no citizen data and returns null, so callers must handle a null map.
	 */
	public HashMap<String, Integer> numberOfCitizensForEachCitizenType() {
		return null;
	}

	/**
	 * Returns null in the base manager, so callers must handle there being no DJ set.
	 */
	public DjSet getCurrentDjSet(){
		return null;
	}

	/**
	 * A maxAllowed of 0 or less means unlimited. Otherwise board cells of the same unrotated item
	 * are counted, then the stored count is added. The limit is hit when the total reaches
	 * maxAllowed: with a limit of 2, one placed plus one stored returns true. The early return
	 * skips the storage lookup once the board alone reaches the limit.
	 */
	public boolean hasMaxItems(ItemBase itemBase) {
		if (itemBase.maxAllowed <= 0) return false;

		int unrotatedItemId = itemBase.getUnrotatedItemId();
		int count = 0;

		GameContextBase game = GameContext.instance();
		for (Cell cell : game.board.cells){
			if (cell.getItem().getUnrotatedItemId() == unrotatedItemId) count++;
		}
		if (count >= itemBase.maxAllowed) return true;

    	UserItem userItem = game.storedItems().get(String.valueOf(unrotatedItemId));
    	if (userItem != null) count += userItem.count;
    	if (count >= itemBase.maxAllowed) return true;

    	return false;
	}

	/**
	 * The limit is maxFactories plus slots unlocked through unlockSlot; a limit of 0 or less means
	 * no cap. Only non-special factories on the board count, and the scan stops once the count
	 * reaches the limit. With a limit of 3, finding a third factory returns true, so a fourth
	 * cannot be added.
	 */
	public boolean hasMaxFactories() {
		GameContextBase game = GameContext.instance();
    	int factoryLimit = game.userInfo.maxFactories() + game.userInfo.slotsUnlocked;
    	if (factoryLimit > 0) {
    		int numFactories = 0;
    		for (Cell cell : game.board.cells) {
				Item item = cell.getItem();
				if (item != null && item.isFactory() && !item.isSpecialFactory()) {
					numFactories++;
					if (numFactories >= factoryLimit) return true;
				}
    		}
    	}
    	return false;
   }

	/**
	 * Tallies items into a 10×6 grid of category and subcategory; values outside those ranges are
	 * dropped. Board cells under construction or being built are not counted, while stored items
	 * add their full count. Only non-zero cells appear in the result: two placed items of category
	 * 2, subcategory 1 plus 3 stored gives {2: {1: 5}}.
	 */
	public HashMap<Integer, HashMap<Integer, Integer>> itemCountByCategory() {
    	int MAX_CATEGORY = 10;
    	int MAX_SUBCATEGORY = 6;

    	int[][] arr = new int[MAX_CATEGORY][MAX_SUBCATEGORY];

		for (Cell cell : GameContext.instance().board.cells){
			if (cell.getItem() == null) continue;
			int category = cell.getItem().category;
			int subcategory = cell.getItem().subcategory;
			if (category >= 0 && subcategory >= 0 && category < MAX_CATEGORY && subcategory < MAX_SUBCATEGORY && !cell.isUnderConstruction() && !cell.isBeingBuilt() ) {
				arr[category][subcategory]++;
			}
		}

	    for (UserItem storedItem : GameContext.instance().storedItems().values()){
	    	if (storedItem == null) continue;
	    	if(storedItem.count > 0){
	    		ItemBase item = ItemBase.loadById(storedItem.itemId);
				int category = item.category;
				int subcategory = item.subcategory;
				if (category >= 0 && subcategory >= 0 && category < MAX_CATEGORY && subcategory < MAX_SUBCATEGORY ) {
	    			arr[category][subcategory] += storedItem.count;
				}
	    	}
	    }


	    HashMap<Integer, HashMap<Integer, Integer>> itemCountDict = new HashMap<Integer, HashMap<Integer, Integer>>();
	    for(int i = 0; i < MAX_CATEGORY; i++){
	        for(int j = 0; j < MAX_SUBCATEGORY; j++){
	            if (arr[i][j] > 0){
	                Integer numCategory = new Integer(i);
	                Integer numSubcategory = new Integer(j);
	                Integer count = new Integer(arr[i][j]);
	                HashMap<Integer, Integer> dic = itemCountDict.get(numCategory);
	                if (dic == null){
	                    dic = new HashMap<Integer, Integer>();
	                    itemCountDict.put(numCategory, dic);
	                }
	                dic.put(numSubcategory, count);
	            }
	        }
	    }
	    return itemCountDict;
	}

	/**
	 * Adds stored counts into the map returned by board.itemCounts() and returns that same map.
	 * With no board it returns an empty map.
	 */
	public HashMap<Integer, Integer> onAndOffBoardItemCounts() {
    	if(GameContext.instance().board == null) {
    		return new HashMap<Integer, Integer>();
    	}
    	HashMap<Integer, Integer> itemCounts = GameContext.instance().board.itemCounts();
    	addOffBoardItemCountsToDictionary(itemCounts);
	    return itemCounts;
	}

	/**
	 * Counts only stored items, in a fresh map.
	 */
	public HashMap<Integer, Integer> offBoardItemCounts() {
	    HashMap<Integer, Integer> itemCounts = new HashMap<Integer, Integer>();
	    addOffBoardItemCountsToDictionary(itemCounts);
	    return itemCounts;
	}

	/**
	 * The base manager reports every item as not on the board.
	 */
	public boolean isItemOnBoard(int itemID) {
		return false;
	}

	/**
	 * Expands only while the on-board expansion is not yet complete.
	 */
	public void expandIfNeeded() {
    	if (!OnBoardExpansion.instance().complete())
    		OnBoardExpansion.instance().expand();
	}

	/**
	 * Places a newly bought item. The steps are: validate, flush cached changes if needed, record
	 * AddCell, create the cell and pick its starting flags, then add it to the board. After that
	 * come charging cash and favor, queuing the experience reward, updating quests and
	 * achievements, and calling the cellAdded hook. Returns null if the placement check fails or
	 * the item is unknown.
	 */
	public Cell addCell(Vertex position, int itemId) {
		if (!canAddCell(position, itemId))
    		return null;
		Item item = ItemBase.loadById(itemId);
		if (item == null) return null;
		flushCachedQuantityChangesIfNecessary(item.cost);
    	int now = GameContext.instance().now();

    	ChangeEvent.AddCell changeEvent = new ChangeEvent.AddCell();
    	changeEvent.time = now;
    	changeEvent.x = (int) (position.x * 120.0F);
    	changeEvent.z = (int) (position.z * 120.0F);
    	changeEvent.itemId = itemId;
    	GameContext.instance().addChangeEvent(changeEvent);

    	Cell cell = new Cell((int) (position.x * 120.0F), (int) (position.z * 120.0F), itemId, now);

    	// The new cell starts at state 0 and is marked as just created; the constructor has
    	// already set startTime to now.
    	cell.flags |= CellBase.CELL_FLAG_RECENTLY_CREATED;
    	cell.state = 0;

    	int experience = cell.getItem().addToWorldExperience();

    	// Items with preparation stages or a construction step start with startTime 0, so their
    	// timer only begins once prepareCell or buildConstructable finishes. Other items with
    	// buildMaturity get a startTime that far in the future, e.g. now 1000 with buildMaturity
    	// 300 gives 1300.
    	if ((cell.getItem().preparationStages != null) && (!cell.getItem().preparationStages.isEmpty())) {
    		cell.flags |= CellBase.CELL_FLAG_IN_PREPARATION;
    		cell.startTime = 0;
    	} else if (cell.getItem().isConstructable()) {
    		cell.flags |= CellBase.CELL_FLAG_CONSTRUCTABLE;
    		cell.startTime = 0;
    	} else {
    		if (cell.getItem().buildMaturity > 0) cell.startTime = cell.getItem().buildMaturity + now;
    	}

    	Board.currentBoard().addCell(cell);

    	UserInfo userInfo = GameContext.instance().userInfo;
    	userInfo.cash -= item.cost;
    	userInfo.favorAmount -= item.favorCost;

    	InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, experience, cell);

    	// Items still under construction are only counted as gained later, when buildConstructable
    	// calls gainItem, so they are not counted twice.
    	if (!cell.isUnderConstruction()) QuestManager.instance().gainItem(item, 1);
    	QuestManager.instance().placeItem(item);
    	QuestManager.instance().spendCash((int) item.cost, item);

    	userInfo.totalSpentCash += item.cost;
    	userInfo.totalSpentFavorPoints += item.favorCost;

    	UserAchievement.increaseRankIfNeeded(70, true, true);
    	UserAchievement.increaseRankIfNeeded(60, true, true);
    	UserAchievement.increaseItemCountRankIfNeeded(true, true);

    	// Placing a constructable item leaves the current game mode and returns the display to
    	// Home.
    	if (cell.getItem().isConstructable()) {
    		GameActivityBase gameActivity = CallCenter.getGameActivity();
    		gameActivity.setMode(GameMode.GameModeNone);
    		gameActivity.setDisplayState(GameActivityBase.GameDisplayState.Home);
    	}
    	cellAdded(cell, now);
    	return cell;
	}

	/**
	 * canAddExpansion returns the expansion config, or null, which is passed straight back. The
	 * user expansion matures at now plus the config's maturity and is stored under the id as a
	 * String. userExpansionsChanged is set so the board picks up the change. Favors pay when
	 * requested and the favor cost is positive; otherwise cash pays. Permits are taken from
	 * storage only when a permit item id is configured.
	 */
	public UserExpansion addExpansion(int expansionId, boolean useFavors) {
		Expansion expansion = canAddExpansion(expansionId, useFavors);
		if (expansion == null) return null;

		GameContext game = GameContext.instance();
		int now = game.now();

    	ChangeEvent.AddExpansion changeEvent = new ChangeEvent.AddExpansion();
    	changeEvent.time = now;
    	changeEvent.expansionId = expansionId;
    	changeEvent.withFavor = useFavors;
    	game.addChangeEvent(changeEvent);

    	UserExpansion userExpansion = UserExpansion.userExpansion(expansionId, now + expansion.maturity);
    	game.board.userExpansions.put(String.valueOf(expansionId), userExpansion);
    	game.board.userExpansionsChanged = true;

    	UserInfo userInfo = game.userInfo;
    	if (useFavors && expansion.favorCost > 0) {
    		userInfo.favorAmount -= expansion.favorCost;
    		userInfo.totalSpentFavorPoints += expansion.favorCost;
        	UserAchievement.increaseRankIfNeeded(60, true, true);
    	}
    	else {
    		userInfo.cash -= expansion.cost;
    		userInfo.totalSpentCash += expansion.cost;
        	UserAchievement.increaseRankIfNeeded(70, true, true);
    	}

    	if (game.appConstants.expansionPermitId != 0)
    		userInfo.unstoreItem(game.appConstants.expansionPermitId, expansion.numPermits);

    	OnBoardExpansion.instance().refresh();
    	
    	return userExpansion;
	}

	/**
	 * Turns a rotatable chair to face the first adjacent dining table, checking the neighbours at
	 * z+1, x+1, z−1 and x−1 in that order with offsets 0, 100, 200 and 300. For unrotated id 5000
	 * with a table only at x−1, it returns 5300. The position is truncated to int without the ×120
	 * scaling used elsewhere. With no table found, or for a non-chair, the original itemId is
	 * returned.
	 */
	public int alignChairWithTable(Vertex position, int itemId) {
		Item item = ItemBase.loadById(itemId);
		if (item != null && item.isChair() && item.isRotatable()) {
			int unrotatedItemId = item.getUnrotatedItemId();
			int x = (int) position.x;
			int z = (int) position.z;
			Vertex neighbor = Vertex.make(position);
			// each rotation step of a chair is encoded as +100 on the unrotated item id
			int rotationOffset = 0;
			BoardBase board = Board.currentBoard();
			for (int offset = 1; offset >= -1; offset -= 2) {
				neighbor.z = z + offset;
				neighbor.x = x;
				CellBase cell = board.getCell(neighbor);
				if (cell != null && cell.getItem().isDiningTable()) return unrotatedItemId + rotationOffset;
				rotationOffset += 100;

				neighbor.z = z;
				neighbor.x = x + offset;
				cell = board.getCell(neighbor);
				if (cell != null && cell.getItem().isDiningTable()) return unrotatedItemId + rotationOffset;
				rotationOffset += 100;
			}
		}
		return itemId;
	}

	/**
	 * Returns the expansion config only when all of these hold: no expansion is still in progress,
	 * this one is not owned yet, the config exists, and the player's level is high enough. The
	 * permits must also be in storage when permits are configured and required, and the chosen
	 * currency must cover the cost. Any failed condition returns null.
	 */
	public Expansion canAddExpansion(int expansionId, boolean useFavors) {
		GameContext game = GameContext.instance();
		BoardBase board = game.board;
    	UserExpansion incompleteExpansion = board.incompleteUserExpansion();
    	if (incompleteExpansion != null) return null;

    	if (board.userExpansion(expansionId) != null) return null;

    	Expansion expansion = (Expansion) game.expansions.get(String.valueOf(expansionId));

    	if (expansion == null) return null;

    	UserInfo userInfo = game.userInfo;

    	if (userInfo.getLevel() < expansion.minLevel) return null;

    	if (game.appConstants.expansionPermitId != 0) {
	    	if (game.storedItems() == null) return null;
	    	UserItem userItem = game.storedItems().get(String.valueOf(game.appConstants.expansionPermitId));
	    	if (expansion.numPermits > 0 && (userItem == null || userItem.count < expansion.numPermits)) return null;
    	}

    	// Paying with favors checks only the favor balance. The cash path also requires enough
    	// group size, so the group-size check is skipped whenever favors pay.
    	if (useFavors && expansion.favorCost > 0) {
        	if (userInfo.favorAmount < expansion.favorCost) return null;
    	}
    	else {
        	if ( userInfo.cash < expansion.cost) return null;
        	if (userInfo.groupSize < expansion.groupSize) return null;
    	}

    	return expansion;
	}

	/**
	 * Replaces the item on an existing cell, for example when planting. now is read before the
	 * check and used for both the event and the new start time. The timer restarts at now, or is
	 * cleared when the new item has no maturity. Every flag is reset, so watered or fertilized
	 * marks are lost.
	 */
	public boolean updateCell(Cell cell, int newItemId) {
		int now = GameContext.instance().now();

    	if (!canUpdateCell(cell, newItemId))
    		return false;

    	Item newItem = ItemBase.loadById(newItemId);
    	if (newItem == null) return false;

		flushCachedQuantityChangesIfNecessary(newItem.cost);

    	ChangeEvent.UpdateCell changeEvent = new ChangeEvent.UpdateCell();
    	changeEvent.time = now;
    	changeEvent.x = (int) (cell.x);
    	changeEvent.z = (int) (cell.z);
    	changeEvent.itemId = cell.itemId;
    	changeEvent.newItemId = newItemId;
    	GameContext.instance().addChangeEvent(changeEvent);

    	cell.setItemId(newItemId);

    	if (newItem.maturity == 0)
    		cell.startTime = 0;
    	else
    		cell.startTime = now;

    	cell.flags = 0;
    	// Goes through the BoardManager singleton rather than this object, so the singleton's
    	// override of missingParts decides whether the cell must be built.
    	if (!BoardManager.instance().missingParts(newItemId).isEmpty()) {
			cell.flags |= CellBase.CELL_FLAG_CONSTRUCTABLE;
		}

    	UserInfo userInfo = GameContext.instance().userInfo;
    	
    	userInfo.cash -= newItem.cost;
    	userInfo.favorAmount -= newItem.favorCost;

    	InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, newItem.experience, cell);
    	UserInfo.GainMasteryResult mastery = userInfo.gainMastery(newItemId, GameContext.instance().appConstants.masteryPointsForPlantingItem);
    	showItemMasteryRankedUpDialog(mastery);

    	// Crops start a contract quest; any other item counts as gained and placed.
    	if(newItem.isCrop()) QuestManager.instance().startContract(newItem);
    	else {
			QuestManager.instance().gainItem(newItem, 1);
	    	QuestManager.instance().placeItem(newItem);
    	}
    	QuestManager.instance().spendCash((int) newItem.cost, newItem);

    	userInfo.totalSpentCash += newItem.cost;
    	userInfo.totalSpentFavorPoints += newItem.favorCost;
    	UserAchievement.increaseRankIfNeeded(70, true, true);
    	UserAchievement.increaseRankIfNeeded(60, true, true);
    	UserAchievement.increaseItemCountRankIfNeeded(true, true);

    	return true;
	}
	
	/**
	 * Records a change event and calls the cellMoved hook by default.
	 */
	public boolean moveCell(Cell cell, Vertex point, int newItemId) {
		return moveCell(cell, point, newItemId, true);
	}
	
	/**
	 * Moves the cell to point (scaled by 120) and optionally swaps to a rotated or variant item
	 * id; a newItemId of 0 or less keeps the current item. With recordChangeEvent false, both the
	 * event and the cellMoved hook are skipped, but the cell still moves.
	 */
	public boolean moveCell(Cell cell, Vertex point, int newItemId, boolean recordChangeEvent) {
    	if (!canMoveCell(cell, point, newItemId))
    		return false;

        int now = GameContext.instance().now();

        if(recordChangeEvent) {
        	ChangeEvent.MoveCell changeEvent = new ChangeEvent.MoveCell();
        	changeEvent.time = now;
        	changeEvent.x = (int) (cell.x);
        	changeEvent.z = (int) (cell.z);
        	changeEvent.itemId = cell.itemId;
        	changeEvent.newX = (int) (point.x*120.0F);
        	changeEvent.newZ = (int) (point.z*120.0F);
        	changeEvent.newItemId = newItemId;

        	GameContext.instance().addChangeEvent(changeEvent);
        }
    	// The event above must be filled first, because it records the cell's old x, z and item
    	// before they are overwritten here.
    	cell.x = (int)(point.x * 120.0F);
    	cell.z = (int)(point.z * 120.0F);
        if (newItemId > 0) cell.setItemId(newItemId);

        if(recordChangeEvent) {
        	cellMoved(cell, now);
        }

    	return true;
	}

	/**
	 * Pays the selling price either as a collectable cash reward (when walls and ground are
	 * enabled) or straight into cash. A null cell returns false.
	 */
	public boolean sellCell(Cell cell) {
		if (cell == null) return false;

		Item item = ItemBase.loadById(cell.itemId);

		if (RootAppBase.HAS_WALLS_AND_GROUND()) {
			InteractiveReward.instance().addReward(InteractiveReward.RewardType.Cash, (int)item.sellingPrice, cell);
		} else {
	    	GameContext.instance().userInfo.cash += item.sellingPrice;
		}

		// under-construction items don't count toward happiness or population
		if (!cell.isUnderConstruction()) {
			GameContext.instance().userInfo.happiness -= item.happiness;
			GameContext.instance().userInfo.population -= item.population;
		}

    	int now = GameContext.instance().now();

        ChangeEvent.SellCell changeEvent = new ChangeEvent.SellCell();
        changeEvent.time = now;
        changeEvent.x = cell.x;
        changeEvent.z = cell.z;
        changeEvent.itemId = cell.itemId;
    	GameContext.instance().addChangeEvent(changeEvent);

        // Detached from cursor, confirmation and selection before leaving the board. The quest
        // updates below still read the removed cell's item and state.
        removeCellFromBoard(cell);

        cellSold(cell, now);

        if (!cell.isUnderConstruction() && !cell.isBeingBuilt())
        	QuestManager.instance().haveOnBoardCompleteItem(item);
        QuestManager.instance().loseItem(cell.getItem(), 1);
        QuestManager.instance().updateCitizensAlreadyOnBoard();

        return true;
	}

	/**
	 * Refuses cells in preparation, under construction, being built at now, without an item, not
	 * storable, or holding a contract. The event is recorded before removal so it has the cell's
	 * position. The item then goes to storage under its unrotated id.
	 */
	public boolean storeCell(Cell cell) {
		if (cell == null) return false;
    	int now = GameContext.instance().now();

		if (cell.isInPreparation() || cell.isUnderConstruction() || cell.isBeingBuilt(now) || cell.getItem() == null || !cell.getItem().isStorable() || cell.getItem().isContract()) {
			return false;
		}

        ChangeEvent.StoreCell changeEvent = new ChangeEvent.StoreCell();
        changeEvent.time = now;
        changeEvent.x = cell.x;
        changeEvent.z = cell.z;
        changeEvent.itemId = cell.itemId;
    	GameContext.instance().addChangeEvent(changeEvent);

	    removeCellFromBoard(cell);

	    storeItem(cell.itemId, 1);
	    cellStored(cell, now);
	    QuestManager.instance().haveOnBoardCompleteItem(cell.getItem());

	    return true;
	}

	/**
	 * Records a change event and a quest update by default.
	 */
	public boolean waterCell(Cell cell) {
		return waterCell(cell, true);
	}
	
	/**
	 * Waters a cell on a friend's board, spending one of the visited profile's waterings. With
	 * recordEvent false, the change event and the quest update are skipped, but the flag, water
	 * cost and rewards still apply. When the water runs out, players below level 10 are told.
	 */
	public boolean waterCell(Cell cell, boolean recordEvent) {
		if (!canWaterCell(cell)) {
			return false;
		}
		GameContext game = GameContext.instance();
    	int now = game.now();

    	if(recordEvent) {
			ChangeEvent.WaterCell changeEvent = new ChangeEvent.WaterCell();
			changeEvent.time = now;
			changeEvent.x = cell.x;
			changeEvent.z = cell.z;
			changeEvent.itemId = cell.itemId;
			changeEvent.profileId = GameContext.instance().foreignProfileInfo.profileId;
			game.addChangeEvent(changeEvent);
	
	
			Item item = ItemBase.loadById(cell.itemId);
			QuestManager.instance().waterItem(item, GameContext.instance().foreignProfileInfo);
    	}

	    cell.flags |= CellBase.CELL_FLAG_WATERED;

	    game.foreignProfileInfo.water -= 1;

	    if (game.foreignProfileInfo.water == 0) {
	    	if (game.userInfo.getLevel() < 10) {
		    	CallCenter.getGameActivity().showInfoMessage
	    			(AppBase.instance().getBaseContext().getResources().getString(R.string.error_out_of_water), 0, 5);
	    	}
	    }

	    InteractiveReward.instance().addReward(InteractiveReward.RewardType.Karma, game.appConstants.waterActionKarmaBonus, cell);
	   	InteractiveReward.instance().addReward(InteractiveReward.RewardType.Cash, (int)game.appConstants.waterActionCashBonus, cell);
	   	InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, game.appConstants.waterActionExpBonus, cell);

	    game.userInfo.totalWaterings += 1;
	    UserAchievement.increaseRankIfNeeded(50, true, true);

	    return true;
	}

	/**
	 * Watering is allowed only on a foreign board, only while the visited profile has water left,
	 * and only for a non-null cell that accepts water.
	 */
	public boolean canWaterCell(Cell cell) {
		return cell != null && cell.canWater() && GameContext.instance().isCurrentBoardForeign() && GameContext.instance().foreignProfileInfo.water > 0;
	}

	/**
	 * Always charges the cell's current fertilize cost in favors. The event carries that same cost
	 * only when prorated costs are enabled, and 0 otherwise. Dead cells are fertilized without a
	 * quest update. A contract cell reports its secondary item to the quest.
	 */
	public boolean fertilizeCell(Cell cell) {
		if (cell != null && canFertilizeCell(cell)) {
			GameContext game = GameContext.instance();
	    	int now = game.now();

	    	ChangeEvent.FertilizeCell changeEvent = new ChangeEvent.FertilizeCell();
	    	changeEvent.time = now;
	    	changeEvent.x = cell.x;
	    	changeEvent.z = cell.z;
	    	changeEvent.itemId = cell.itemId;
	    	if(GameContext.instance().appConstants.isProratedFertilizeCost) changeEvent.fertilizeCost = cell.getFertilizeCost();
	    	else changeEvent.fertilizeCost = 0;
	    	GameContext.instance().addChangeEvent(changeEvent);

	    	int fertilizeCost = cell.getFertilizeCost();
    		game.userInfo.favorAmount -= fertilizeCost;

	    	cell.flags |= CellBase.CELL_FLAG_FERTILIZED;

    		boolean forQuest = !cell.isDead();
	    	
	    	game.userInfo.totalSpentFavorPoints += fertilizeCost;
	    	
	    	if (forQuest){
	    		Item relevantItem = cell.secondaryItemId > 0 ? ItemBase.loadById(cell.secondaryItemId) : ItemBase.loadById(cell.itemId);
	    		QuestManager.instance().fertilizeItem(relevantItem);
	    	}
	    	return true;
		}
		return false;
	}

	/**
	 * Requires a non-null cell, enough favors for its current fertilize cost, and a cell that
	 * accepts fertilizer.
	 */
	public boolean canFertilizeCell(Cell cell) {
		if (cell == null)
			return false;
		if (GameContext.instance().userInfo.favorAmount < cell.getFertilizeCost())
			return false;
		return cell.canFertilize();
	}

	/**
	 * Prorated cost with a period of one second, measured against the game clock.
	 */
	public static int proratedFertilizeCostWithMaturityCostStart(int maturity, int cost, int start) {
		return proratedFertilizeCostWithMaturityCostStartInterval(maturity, cost, start, 1);
	}
	
	public static int proratedFertilizeCostWithMaturityCostStartInterval(int maturity, int cost, int start, int interval) {
		return proratedFertilizeCostWithMaturityCostStartNowInterval(maturity, cost, start,  GameContext.instance().now(), interval);
	}
	
	public static int proratedFertilizeCostWithMaturityCostStartNow(int maturity, int cost, int start, int now) {
		return proratedFertilizeCostWithMaturityCostStartNowInterval(maturity, cost, start,  now, 1);
	}
	
	/**
	 * Charges the share of cost for the time still remaining, split into ceil(maturity/interval)
	 * periods and rounded up. For maturity 3600, cost 10, 1800 seconds elapsed and interval 600: 6
	 * periods, 10/6 × 3 = 5. A start in the future counts as 0 elapsed. A finished item gives a
	 * negative remainder, which is clamped to 0, and maturity 0 returns 0.
	 */
	public static int proratedFertilizeCostWithMaturityCostStartNowInterval(int maturity, int cost, int start, int now, int interval) {
		int elapsed = Math.max(0, now - start);
		int remaining = maturity - elapsed;
		int numberOfPeriods = (int)Math.ceil(((double)maturity)/interval);
		if(numberOfPeriods==0) return 0;
		return Math.max(0, (int)Math.ceil(cost/(double)numberOfPeriods*(remaining/(double)interval)));
	}
	public boolean canCancelContract(Cell cell) {
		return cell.canCancelContract();
	}

	/**
	 * Refunds a percentage of the contract item's cost as cash, truncated to int, e.g. cost 75 at
	 * 50 percent refunds 37. The secondary item, state, timer and all flags are then cleared,
	 * leaving an idle factory.
	 */
	public boolean cancelContract(Cell cell) {
		if (!canCancelContract(cell))
    		return false;

    	ChangeEvent.CancelContractCell changeEvent = new ChangeEvent.CancelContractCell();
    	changeEvent.time = GameContext.instance().now();
    	changeEvent.x = cell.x;
    	changeEvent.z = cell.z;
    	changeEvent.itemId = cell.itemId;
    	GameContext.instance().addChangeEvent(changeEvent);

    	ItemBase item = ItemBase.loadById(cell.secondaryItemId);

    	UserInfo userInfo = GameContext.instance().userInfo;
    	AppGameConstants gameConstants = GameContext.instance().appConstants;
    	userInfo.cash += (int)(item.cost * gameConstants.cancelFactoryContractRefundPercentage / 100);

    	cell.secondaryItemId = 0;
    	cell.state = 0;
    	cell.startTime = 0;
    	cell.flags = 0;
	    return true;
	}

	/**
	 * Harvesting must also be allowed by the tutorial for this cell; a null cell returns false.
	 */
	public boolean canHarvestCell(Cell cell) {
		if (cell == null) return false;
		return cell.canHarvest() && TutorialParser.instance().harvestAllowedForCell(cell);
	}

	/**
	 * The tutorial is told about the harvest only when it succeeded.
	 */
	public boolean harvestCell(Cell cell) {
		if (!harvestCell(cell, true)){
			return false;
		}
		TutorialParser.instance().harvestCell(cell);
		return true;
	}
	/**
	 * Proceeds for a harvestable cell, or for a watered cell even when not ready. A watered cell
	 * that is not ready only pays the watering bonus. With useInteractiveRewards false, as gather
	 * uses it, the change event, the harvest counter and the contract quest are skipped. Cash and
	 * experience are still queued through InteractiveReward either way.
	 */
	public boolean harvestCell(Cell cell, boolean useInteractiveRewards) {
		if(!cell.isWatered() && !canHarvestCell(cell)) {
			return false;
		}
		GameContext game = GameContext.instance();

    	int now = game.now();

		if(useInteractiveRewards) {
			ChangeEvent.HarvestCell changeEvent = new ChangeEvent.HarvestCell();
	    	changeEvent.time = now;
	    	changeEvent.x = cell.x;
	    	changeEvent.z = cell.z;
	    	changeEvent.itemId = cell.itemId;
	    	game.addChangeEvent(changeEvent);
		}

		long cash = 0;
    	int exp = 0;

		Item item = ItemBase.loadById(cell.itemId);

    	// Read before the flags are reset below, which would otherwise drop the watered mark
    	// before the bonus is applied.
    	boolean wateredCell = ((cell.flags & CellBase.CELL_FLAG_WATERED) != 0);
        UserInfo userInfo = game.userInfo;

        if (canHarvestCell(cell)) {
        	cash += cell.income();
        	exp += cell.harvestExperience();


        	UserInfo.GainMasteryResult mastery = userInfo.gainMastery(cell.itemId, game.appConstants.masteryPointsForHarvestingItem);
        	showItemMasteryRankedUpDialog(mastery);

        	if(useInteractiveRewards) {
		    	if (item.isAnimal() || item.isTree() || item.isCrop() || item.isFactory() || item.isContract() || item.isHarvestable()) {
		        	userInfo.totalHarvestings += 1;

		            UserAchievement.increaseRankIfNeeded(10, true, true);

		            QuestManager.instance().harvestContract(item);
		    	}
        	}

	    	int harvestedItemId = item.harvestedItemId;

	    	// A positive harvestedItemId turns the cell into that item. The restart below still
	    	// uses the harvested item's maturity, loaded before the swap.
	    	if (harvestedItemId > 0)
	    		cell.setItemId(harvestedItemId);

	    	// Keeps only the show-extra flag and clears every other state bit after a harvest.
	    	cell.flags = (cell.flags & CellBase.CELL_FLAG_SHOW_EXTRA) | 0;
	    	cell.setStartTime(item.maturity > 0 ? now : 0);

        }

	    if (wateredCell) {
	    	game.userInfo.karmaAmount += game.appConstants.waterHarvestKarmaBonus;
	    	cash = applyWateringBonusToCash(cash, cell);
	    	exp += game.appConstants.waterHarvestExperienceBonus;
	    	cell.flags &= ~(CellBase.CELL_FLAG_WATERED);
	    }
	   	InteractiveReward.instance().addReward(InteractiveReward.RewardType.Cash, (int)(cash), cell);
	   	InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, exp, cell);
	   	return true;
	}

	/**
	 * Adds the flat watering cash bonus; cell is not used here.
	 */
	public long applyWateringBonusToCash(long cash, Cell cell) {
		return (cash + GameContext.instance().appConstants.waterHarvestCashBonus);
	}

	/**
	 * Inverse of getItemRotationForWallType: rotation r maps to wall type r+1, so rotation 0 is
	 * wall type 1.
	 */
	public int wallTypeForItemRotation(int itemRotation) {
		return itemRotation + 1;
	}

	public int getItemRotationForWallType(int slice) {
		return slice - 1;
	}

	public boolean canAddCell(Vertex position, int itemId) {
		return canAddCell(position, itemId, null);
	}

	/**
	 * Passing the edited cell to canOccupyCell skips the requirement check and the cell's own
	 * overlap. A shortage of cash, favor, group size (counting one more member) or level is
	 * forgiven when a copy is in storage, since it can be unstored instead. Contract items can
	 * never be placed directly.
	 */
	public boolean canAddCell(Vertex position, int itemId, Cell cell) {
		if (!canOccupyCell(position, itemId, cell))
    		return false;

    	Item item = ItemBase.loadById(itemId);
    	UserInfo userInfo = GameContext.instance().userInfo;
    	int numberOfItemsInStorage = BoardManager.instance().numberOfItemsInStorage(itemId);

    	if (userInfo.cash < item.cost || userInfo.favorAmount < item.favorCost ||
					(userInfo.groupSize + 1) < item.minGroupSize ||
					(userInfo.getLevel() < item.minLevel && !item.isUnlocked())) {
			if (numberOfItemsInStorage == 0) {
				return false;
			}
		}

    	// In the fashion-story build the factory cap applies to any factory without a favor cost,
    	// special ones included. Elsewhere it applies to every non-special factory, whatever its
    	// cost.
    	if (RootAppBase.FASHION_STORY()) {
	    	if (item.isFactory() && hasMaxFactories() && item.favorCost == 0)
	    		return false;
    	}
    	else {
	    	if (item.isFactory() && !item.isSpecialFactory() && hasMaxFactories())
	    		return false;
    	}

    	if (item.isContract()) return false;

    	if (hasMaxItems(item)) return false;

    	return true;
	}

	/**
	 * Requires a known item that is on the board unless virtual, and no overlap with any other
	 * cell. Cells are matched with equals, so the edited cell itself is skipped.
	 */
	public boolean canOccupyCell(Vertex position, int itemId, Cell cell) {
    	Item item = ItemBase.loadById(itemId);
    	if (item == null) return false;

		// If we're editing an existing cell, we don't need to worry about requirements.
		if (cell == null && item.requirementItemId != 0)
    		return false;

    	if (!item.isVirtual()) {
    		if (!Board.currentBoard().isOnBoard(position, item))
    			return false;
    	}

    	for (Cell otherCell : Board.currentBoard().getCells()){
    		if (otherCell.equals(cell)) continue;
    		if (intersectsAtPoint(otherCell, position, item)) return false;
    	}

	    return true;
	}

	/**
	 * Clears a finished or failed contract like cancelContract, but with no refund.
	 */
	public boolean clearContractCell(Cell cell) {
		if (!canClearContractCell(cell))
    		return false;

    	ChangeEvent.ClearContractCell changeEvent = new ChangeEvent.ClearContractCell();
    	changeEvent.time = GameContext.instance().now();
    	changeEvent.x = cell.x;
    	changeEvent.z = cell.z;
    	changeEvent.itemId = cell.itemId;
    	GameContext.instance().addChangeEvent(changeEvent);

    	cell.secondaryItemId = 0;
    	cell.setState(0);
    	cell.setStartTime(0);
    	cell.flags = 0;
	    return true;
	}

	public boolean canClearContractCell(Cell cell) {
		return cell.canClearContract();
	}

	/**
	 * Compares a cost against cash minus any cached, not yet applied delta. With cash 500 and
	 * delta 200, a cost of 400 exceeds 300 and triggers a flush. In the base manager the delta is
	 * 0 and the flush does nothing.
	 */
	public void flushCachedQuantityChangesIfNecessary(long cash) {
		GameContext game = GameContext.instance();
		long actualCash = game.userInfo.cash - cachedCashDelta();
		if (cash > actualCash) flushCachedQuantityChanges();
	}

	/**
	 * No cash changes are cached in the base manager.
	 */
	public int cachedCashDelta() {
		return 0;
	}

	/**
	 * Nothing to flush in the base manager.
	 */
	public void flushCachedQuantityChanges() {
	}

	/**
	 * Requires a valid placement with no existing cell and a stored copy of the item.
	 */
	public boolean canUnstore(Vertex position, int itemId) {
		if (!canOccupyCell(position, itemId, null))
    		return false;

		Item item = ItemBase.loadById(itemId);
		if (item == null) return false;

		return hasStoredItemId(itemId);
	}

	/**
	 * Looks storage up by unrotated id; an unknown itemId is not guarded here.
	 */
	public boolean hasStoredItemId(int itemId) {
    	int unrotatedItemId = ItemBase.loadById(itemId).getUnrotatedItemId();
    	UserItem userItem = GameContext.instance().storedItems().get(String.valueOf(unrotatedItemId));
    	return (userItem != null && userItem.count > 0);
	}

	/**
	 * Checks storage by the id as given, then affordability. Unlike canAddCell, the group-size
	 * check here does not add one.
	 */
	public boolean canUnstoreOrBuyItemId(int itemId) {
    	UserItem userItem = GameContext.instance().storedItems().get(String.valueOf(itemId));
    	if (userItem != null && userItem.count > 0) return true;

    	UserInfo userInfo = GameContext.instance().userInfo;
    	ItemBase item = ItemBase.loadById(itemId);

    	if ( userInfo.cash < item.cost ||
    		 userInfo.favorAmount < item.favorCost ||
    		 userInfo.groupSize < item.minGroupSize ||
    		 ( userInfo.getLevel() < item.minLevel && !item.isUnlocked() ) )
    		return false;

    	return true;
	}

	/**
	 * Harvests every cell whose no-argument boolean Cell method, invoked by reflection, returns
	 * true. That favor cost is checked up front but charged only if something was gathered. A
	 * first pass counts gatherable cells to space out the floating labels; reflection errors count
	 * as not gatherable. The second pass harvests and builds each label from the cash and
	 * experience change seen on userInfo.
	 */
	protected int gather(int itemId, ChangeEvent changeEvent, Method method){
    	boolean gathered = false;

		Item item = ItemBase.loadById(itemId);
		if (GameContext.instance().userInfo.favorAmount < item.favorCost)
			return BoardManagerResultInsufficientFavor;

		List<Cell> cells = GameContext.instance().board.getCells();

		int totalGatherable = 0;
		for (Cell cell : cells){
			try {
				boolean canGather = (Boolean)method.invoke(cell);
				if(canGather) totalGatherable++;
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
			}
		}
		// only every n-th gathered cell shows a reward label
		int coinRewardFrequency = Math.max((int)Math.floor(totalGatherable/10), 1);

		int userLevel = GameContext.instance().userInfo.getLevel();
		int startingExperience = GameContext.instance().userInfo.experience;

		for (int cellIndex = 0 ; cellIndex < cells.size(); cellIndex++){
			Cell cell = cells.get(cellIndex);
			long startingCash = GameContext.instance().userInfo.cash;
			int startingExp = GameContext.instance().userInfo.experience;
			try {
				boolean canGather = (Boolean)method.invoke(cell);
				if(!canGather) continue;
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				continue;
			}

			try {
				if (!harvestCell(cell, false)) {
					Log.d("Storm8", "How can we failed to harvest [" + cell + "] that is ready to be harvested??");
				} else {
					if(coinRewardFrequency==1 || ((cellIndex%coinRewardFrequency)==0)) {
						List<Long> animatedLabelData = CafeBoardManager.setupHarvestAnimationData(cell.itemId,
								GameContext.instance().userInfo.cash - startingCash, GameContext.instance().userInfo.experience - startingExp, userLevel, GameContext.instance().appConstants.masteryPointsForHarvestingItem);
						CallCenter.getGameActivity().addNewAnimatedLabel(animatedLabelData, cell.getPoint());
					}
				}
			} catch (IllegalArgumentException e) {
			}
			// Set for any cell that passed the predicate, whether or not its harvest reported
			// success.
			gathered = true;
		}
		CallCenter.getGameActivity().showDynamicAnimatedLabels();

		int result = BoardManagerResultNoTarget;

		// One change event and one favor charge cover the whole batch; with nothing gathered the
		// result is NoTarget.
		if (gathered) {
	    	changeEvent.time = GameContext.instance().now();
			GameContext.instance().addChangeEvent(changeEvent);
	    	GameContext.instance().userInfo.favorAmount -= item.favorCost;
	    	result = BoardManagerResultSuccess;
	    }

		return result;
	}

	/**
	 * Builds label data as value and icon pairs: cash and coin, then experience and experience
	 * icon. A mastery pair is added when the level reaches the mastery minimum and the item has
	 * mastery.
	 */
	public static List<Long> setupHarvestAnimationData(int cellItemID, long cashGained, long experienceGained, int level, int masteryPoints){
		Item item = ItemBase.loadById(cellItemID);
		List<Long> animatedLabelArr = new LinkedList<Long>();
		animatedLabelArr.add(new Long(cashGained));
		animatedLabelArr.add(new Long(R.drawable.coins_small));
		animatedLabelArr.add(new Long(experienceGained));
		animatedLabelArr.add(new Long(R.drawable.exp_small));
		if(level >= GameContext.instance().appConstants.minimumLevelForItemMastery && item.hasItemMastery()){
			animatedLabelArr.add(new Long(masteryPoints));
			animatedLabelArr.add(new Long(R.drawable.mastery_small));
		}
		return animatedLabelArr;
	}
	/**
	 * Looks up Cell.canGather by name for gather. If the method is missing or inaccessible, the
	 * result is Failed.
	 */
	public int gatherAllAnimalsTrees() {
		Method method;
		try {
			method = Cell.class.getMethod("canGather");
			return gather(GameContext.instance().appConstants.gatherAllAnimalsTreesItemId, new ChangeEvent.GatherAllAnimalsTrees(), method);
		}
		catch(SecurityException | NoSuchMethodException e){}
		return BoardManagerResultFailed;
	}

	/**
	 * Same as gatherAllAnimalsTrees but selects cells by canGatherWateredBuildings and uses its
	 * own item cost and event.
	 */
	public int gatherAllWateredBuildings() {
		Method method;
		try {
			method = Cell.class.getMethod("canGatherWateredBuildings");
			return gather(GameContext.instance().appConstants.gatherAllWateredBuildingItemId, new ChangeEvent.GatherAllWateredBuildings(), method);
		}
		catch(SecurityException | NoSuchMethodException e){}
		return BoardManagerResultFailed;
	}

	/**
	 * Cells under construction or being built are matched by their base item's category and
	 * subcategory, not the item being built. Null cells and cells without items are skipped.
	 */
	public List<Cell> getCells(int category, int subcategory) {
		List<Cell> cells = new ArrayList<Cell>();
		for (Cell cell : Board.currentBoard().getCells()) {
			if (cell == null) continue;
			ItemBase item = cell.getItem();
			if (item == null) continue;
			// cells that are still being built are counted as their base item
			if (cell.isUnderConstruction() || cell.isBeingBuilt()) item = item.baseItem();
			if (item == null || item.category != category || item.subcategory != subcategory) continue;
			cells.add(cell);
		}
		return cells;
	}

	/**
	 * The point is scaled by 120 and tested against the tutorial-capped board. Only when block
	 * expansion is on and no cap applies is it also accepted inside any completed expansion the
	 * player owns.
	 */
	public boolean insideAllowedBoard(Vertex position) {
		Vertex p = Vertex.make(position.x*120.0F, 0, position.z*120.0F);
		int width = allowedWidth();
		int height = allowedHeight();
		Rect boardRect = new Rect(0, 0, width, height);
		if (BoardBase.rectContainsPoint(boardRect, p)) return true;

		if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION") && width >= Board.currentBoard().width && height >= Board.currentBoard().height) {
	    	// The allowed board was not covered by an expansion, but perhaps another expansion covers the point.
	        GameContext game = GameContext.instance();
	    	for (String key : game.expansions.keySet()){
	    		Expansion expansion = (Expansion) game.expansions.get(key);
	    		UserExpansion userExpansion = Board.currentBoard().userExpansion(expansion.id);
	    		if (userExpansion != null && userExpansion.isComplete() && BoardBase.rectContainsPoint(userExpansion.expansion().rect(), p))
	    			return true;
	    	}
		}
		return false;
	}

	/**
	 * With no tutorial cap, the board's own placement test decides. Otherwise the item's whole
	 * footprint must fit inside the capped rectangle.
	 */
	public boolean insideAllowedBoardWithItem(Item item, Vertex position) {
		Rect objectRect = new Rect(position.x*120.0F, position.z*120.0F, item.width, item.height);
		int width = allowedWidth();
		int height = allowedHeight();
		if (width >= Board.currentBoard().width && height >= Board.currentBoard().height) {
			return (Board.currentBoard().isOnBoard(position, item));
		}
		Rect boardRect = new Rect(0, 0, width, height);
		return BoardBase.rectContainsRect(boardRect, objectRect);
	}

	/**
	 * Same test as insideAllowedBoard but against the full board, ignoring tutorial caps, and
	 * scanning only the player's own expansions.
	 */
	public boolean insideCurrentBoard(Vertex position) {
		Vertex p = Vertex.make(position.x*120.0F, 0, position.z*120.0F);
		Rect boardRect = new Rect(0, 0, Board.currentBoard().width, Board.currentBoard().height);
		if (BoardBase.rectContainsPoint(boardRect, p)) return true;

		if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION") && Board.currentBoard().userExpansions != null) {
			for (String key : Board.currentBoard().userExpansions.keySet()){
				UserExpansion userExpansion = (UserExpansion) Board.currentBoard().userExpansions.get(key);
				if (userExpansion != null && userExpansion.isComplete() && BoardBase.rectContainsPoint(userExpansion.expansion().rect(), p))
					return true;
			}
		}
		return false;
	}

	/**
	 * Grows the board rectangle to cover every owned expansion and, on the home board when no
	 * construction is shown, the next expansion too. The result holds left and top, then the width
	 * and height from them.
	 */
	public Rect expansionBoundingBox() {
		BoardBase board = Board.currentBoard();
		int left = 0;
		int right = board.width;
		int top = 0;
		int bottom = board.height;

		if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION") && board.userExpansions != null) {
			for (String key : board.userExpansions.keySet()){
				UserExpansion expansion = (UserExpansion) board.userExpansions.get(key);

				Expansion config = expansion.expansion();
				left = Math.min(left, config.x);
				top = Math.min(top, config.z);
				right = Math.max(config.x + config.width, right);
				bottom = Math.max(config.z + config.height, bottom);
	        }
			// Only on the home board, and only while no construction is shown, does the box also
			// grow to include the next expansion. For a 600×600 board with that expansion at x
			// −120 and width 120, the result starts at −120 with width 720.
			if (GameContext.instance().isCurrentBoardHome() && !OnBoardExpansion.instance().shouldShowConstruction()) {
				Expansion config = board.nextExpansion();
				if (config != null) {
					left = Math.min(left, config.x);
					top = Math.min(top, config.z);
					right = Math.max(config.x + config.width, right);
					bottom = Math.max(config.z + config.height, bottom);
				}
			}
		}
    	return new Rect(left, top, right - left, bottom - top);
	}

	/**
	 * With no current board, both allowed sizes are 0, so this returns an empty rect at the
	 * origin. Without a tutorial cap, the board's own bounding box is used.
	 */
	public Rect allowedBoundingBox() {
		int width = allowedWidth();
		int height = allowedHeight();
		BoardBase board = Board.currentBoard();
		if (board == null) {
			return new Rect(0, 0, width, height);
		}
		if ((width >= board.width && height >= board.height)) {
			return board.boundingBox();
		}
    	return new Rect(0, 0, width, height);
	}

	/**
	 * True as soon as any board cell accepts fertilizer.
	 */
	public boolean existsSomethingToFertilize() {
        GameContext game = GameContext.instance();
		for (Cell cell : game.board.getCells()) {
			if (cell.canFertilize()) return true;
		}
	    return false;
	}

	/**
	 * Rejects a null cell, the same item, and transitions the cell does not allow. Otherwise
	 * placement rules apply with the cell itself excluded, so it does not collide with itself.
	 */
	public boolean canUpdateCell(Cell cell, int newItemId) {
    	if (cell == null)
			return false;

    	if (cell.itemId == newItemId)
			return false;

    	if (!cell.canTransitionToItemId(newItemId))
			return false;

    	if (!canAddCell(cell.getPoint(), newItemId, cell))
			return false;

		return true;
	}

	/**
	 * Maps each part id still short to its missing quantity and name. Needing 5 with 2 stored
	 * gives quantity 3. Parts are counted by unrotated id through numberOfItemsInStorage. No
	 * parts, or all parts present, gives an empty map.
	 */
	public StormHashMap missingParts(int itemId) {
		ItemBase item = ItemBase.loadById(itemId);

		if (item.parts() == null) return new StormHashMap();

		StormHashMap loadedParts = item.parts();

        StormHashMap hash = new StormHashMap();
		for (String key : loadedParts.keySet()){
	    	int partQuantity = loadedParts.getDictionary(key).getInt("quantity");
	    	int partId = Integer.valueOf(key);
	    	int numParts = numberOfItemsInStorage(partId);

	    	int difference = partQuantity - numParts;
	    	if (difference > 0) {
	    		StormHashMap missingPart = new StormHashMap();
	    		missingPart.put("quantity", difference);
	    		ItemBase partItem = ItemBase.loadById(partId);
	    		missingPart.put("name", partItem.name);
	    		hash.put(key, missingPart);
	    	}
    	}
	    return hash;
	}

	/**
	 * Finishes construction by clearing the constructable flag and starting the build timer at now
	 * plus buildMaturity, or at now. It then counts the item as gained, consumes each part from
	 * storage, and queues one experience reward per entry of netFinishExperience.
	 */
	public boolean buildConstructable(Cell cell) {
		if (!canBuildConstructable(cell)) return false;

	    ChangeEvent.BuildConstructable changeEvent = new ChangeEvent.BuildConstructable();
	    changeEvent.time = GameContext.instance().now();
	    changeEvent.x = cell.x;
	    changeEvent.z = cell.z;
	    changeEvent.itemId = cell.itemId;
	    GameContext.instance().addChangeEvent(changeEvent);

	    cell.flags &= ~CellBase.CELL_FLAG_CONSTRUCTABLE;
	    if ((cell.getItem() != null) && cell.getItem().buildMaturity > 0) {
			cell.startTime =  changeEvent.time + cell.getItem().buildMaturity;
		}else{
			cell.startTime = changeEvent.time;
		}

        QuestManager.instance().gainItem(cell.getItem(), 1);

	    ItemBase item = cell.getItem();

	    UserInfo userInfo = GameContext.instance().userInfo;

	    for (String part : cell.getItem().parts().keySet()){
	        int quantity = item.parts().getDictionary(part).getInt("quantity");
            userInfo.unstoreItem(Integer.valueOf(part), quantity);
	    }
	    UserAchievement.increaseItemCountRankIfNeeded(true, true);

	    for (int i : item.netFinishExperience()){
	    	InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, i, cell);
	    }
	    return true;
	}

	/**
	 * Allowed only while the cell is under construction and no part is missing.
	 */
	public boolean canBuildConstructable(Cell cell) {
		return missingParts(cell.itemId).isEmpty() && cell.isUnderConstruction();
	}

	/**
	 * Anything other than a GainMasteryResult, including null, is ignored.
	 */
	public static void showItemMasteryRankedUpDialog(Object o){
		if (o instanceof UserInfo.GainMasteryResult) showItemMasteryRankedUpDialog((UserInfo.GainMasteryResult)o);
	}

	/**
	 * Shows the dialog only for a successful gain that raised the rank. The entry at index
	 * masteryLevel − 1 of the item's mastery list is passed as the rank left behind.
	 */
	public static void showItemMasteryRankedUpDialog(UserInfo.GainMasteryResult result) {
		if(result != null) {
			if (result.success) {
				if(result.rankedUp) {
					String itemIdString = String.valueOf(result.itemId);
					UserItemMastery mastery = GameContext.instance().userItemMastery.get(itemIdString);
					ItemMastery oldRank = GameContext.instance().itemMastery.get(itemIdString).get(mastery.masteryLevel - 1);
					ViewUtil.showOverlay(
						new ItemMasteryDialogView(CallCenter.getGameActivity(), mastery, oldRank));
				}
			}
		}
	}

	/**
	 * Credits rewards once collected. Cash and karma go straight to the balances, experience
	 * updates the displayed total, and food moves from pending to owned. Other reward types are
	 * ignored.
	 */
	@Override
	public void rewardCollected(InteractiveReward.RewardType rewardType, int value){
		GameContext game = GameContext.instance();

	    switch (rewardType) {
	    	case Cash:
	    		game.userInfo.cash += value;
	    		break;
	    	case Experience:
	    		game.userInfo.setDisplayExperience(game.userInfo.displayExperience + value);
	    		break;
	    	case Karma:
	    		game.userInfo.karmaAmount += (int)value;
	    		CallCenter.getGameActivity().updateKarmaBar();
	    		break;
	    	case Food:
	    		game.userInfo.food += (int)value;
	    		game.userInfo.pendingFood -= value;
	    		break;
	    	default:
	    		break;
	    }
	}

	/**
	 * Allowed when the tutorial permits it and the cell is still in preparation.
	 */
	public boolean canPrepareCell(Cell cell) {

		if(!TutorialParser.instance().prepareAllowedForCell(cell)) return false;

	    return cell.isInPreparation();
	}

	/**
	 * Advances one preparation stage. When currentPreparationStage() turns negative, preparation
	 * is over: the flag and state are cleared. A constructable item then waits for its parts; any
	 * other item starts its timer and grants its finish experience. Otherwise only the stage's
	 * experience is queued. Planting mastery is gained on every stage.
	 */
	public boolean prepareCell(Cell cell) {

		if (!canPrepareCell(cell))
			return false;

		GameContext game = GameContext.instance();
    	int now = game.now();

    	ChangeEvent.PrepareCell changeEvent = new ChangeEvent.PrepareCell();
    	changeEvent.time = now;
    	changeEvent.x = cell.x;
    	changeEvent.z = cell.z;
    	changeEvent.itemId = cell.itemId;
    	game.addChangeEvent(changeEvent);

		int state = cell.getState() + 1;
		cell.setState(state);

        UserInfo userInfo = game.userInfo;

        if (cell.currentPreparationStage() < 0) {
        	cell.flags &= ~(CellBase.CELL_FLAG_IN_PREPARATION);
        	cell.setState(0);

        	if (cell.getItem().isConstructable()) {
        		cell.flags |= CellBase.CELL_FLAG_CONSTRUCTABLE;
        		CallCenter.getGameActivity().showConstructableActionsIfNeeded(cell);
           	}
           	else {
        		cell.setStartTime(game.now());
        		for ( int i : cell.getItem().netFinishExperience()){
        			InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, i, cell);
        		}
        	}
        }
        else {
        	InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, cell.getItem().preparationExperience(), cell);
        }
        UserInfo.GainMasteryResult mastery = userInfo.gainMastery(cell.itemId, game.appConstants.masteryPointsForPlantingItem);
        showItemMasteryRankedUpDialog(mastery);

        cell.refreshView();

	    return true;
	}

	/**
	 * justPlaced goes first and is skipped later by matching position and item. Only factories
	 * other than make-up stations that accept fertilizer are listed. With dead true only dead
	 * cells are kept; otherwise only live cells strictly between 0 and fully complete.
	 */
	public List<Cell> cellsToFertilize(boolean dead, Cell justPlaced) {
	    List<Cell> cells = new ArrayList<Cell>();
	    if (justPlaced != null) cells.add(justPlaced);

		for (Cell cell : GameContext.instance().board.getCells()){

			if (cell == null || !cell.getItem().isFactory() || cell.getItem().isMakeUpStation()) continue;
			if (!cell.canFertilize()) continue;
			// the just placed cell is already in the list
			if ((justPlaced != null) && (justPlaced.x == cell.x) && (justPlaced.z == cell.z) && (justPlaced.itemId == cell.itemId)) continue;

			if (dead) {
				if (cell.isDead()) cells.add(cell);
			}
			else {
				if (cell.isDead()) continue;
				if (cell.percentCompleted() >= 1) continue;
				if (cell.percentCompleted() <= 0) continue;

				cells.add(cell);
			}
		}

	    return cells;
	}

	public int fertilizeAll() {
		return fertilizeAll(null);
	}

	/**
	 * A null list means the whole board at the fixed favor cost of the fertilize-all item. A given
	 * list costs the sum of its cells' fertilize costs, counted before any are filtered out. A
	 * cost of 0 or less returns Failed, and too few favors returns InsufficientFavor. Only cells
	 * that accept fertilizer are flagged; live ones report their contract or own item to quests.
	 */
	public int fertilizeAll(List<Cell> cells) {
		int fertilizeCost = 0;
		boolean wholeBoard = false;
		if (cells == null) {
			Item fertilizeAll = ItemBase.loadById(GameContext.instance().appConstants.fertilizeAllItemId);
			fertilizeCost = fertilizeAll.favorCost;
			cells = GameContext.instance().board.cells;
			wholeBoard = true;
		} else {
			for (Cell cell : cells){
				fertilizeCost += cell.getFertilizeCost();
			}
		}
		if (fertilizeCost <= 0){
			return BoardManagerResultFailed;
		}

		if (GameContext.instance().userInfo.favorAmount < fertilizeCost) {
			return BoardManagerResultInsufficientFavor;
		}

		boolean fertilized = false;
		List<Item> factories = new ArrayList<Item>();

		for (Cell cell : cells){
			if (!cell.canFertilize()) continue;

			fertilized = true;

    		boolean isHarvestable = !cell.isDead();

			cell.flags |= CellBase.CELL_FLAG_FERTILIZED;
			
	    	if (isHarvestable) {
	    		Item item = (cell.secondaryItemId > 0) ? ItemBase.loadById(cell.secondaryItemId) : ItemBase.loadById(cell.itemId);
				factories.add(item);
			}
		}

		if (fertilized){
			ChangeEvent changeEvent;
			// The whole-board event needs no details. The list variant carries the computed cost
			// and the list of cells passed in.
			if(wholeBoard){
				changeEvent = new ChangeEvent.FertilizeAll();
			} else {
				ChangeEvent.FertilizeAllWithVariableCost variableCost = new ChangeEvent.FertilizeAllWithVariableCost();
				variableCost.fertilizeCost = fertilizeCost;
				variableCost.cellsFertilized = cells;
				changeEvent = variableCost;
			}
			GameContext.instance().addChangeEvent(changeEvent);

    		GameContext.instance().userInfo.adjustFavorAmount(fertilizeCost);
    		for (Item basicTemplate  : factories){
    			QuestManager.instance().fertilizeItem(basicTemplate);
    		}
		}
		return (fertilized) ? BoardManagerResultSuccess : BoardManagerResultNoTarget ;
	}

	/**
	 * Both the eligibility and the favor cost are evaluated at the same now.
	 */
	public boolean canFertilizeBuilding(Cell cell, int now) {
		if (cell == null) return false;

      	if (!cell.canFertilizeBuilding(now)) return false;

      	return (GameContext.instance().userInfo.favorAmount >= cell.fertilizeBuildingCost(now));
	}

	/**
	 * Charges the building's fertilize cost at now and restarts its timer at now.
	 */
	public boolean fertilizeBuilding(Cell cell) {
	    GameContext game = GameContext.instance();
	    int now = game.now();

		if (!canFertilizeBuilding(cell, now)) return false;

		ChangeEvent.FertilizeBuilding changeEvent = new ChangeEvent.FertilizeBuilding();
		changeEvent.time = now;
		changeEvent.x = cell.x;
		changeEvent.z = cell.z;
		changeEvent.itemId = cell.itemId;
		game.addChangeEvent(changeEvent);

		game.userInfo.adjustFavorAmount(cell.fertilizeBuildingCost(now));

		cell.startTime = now;

		cell.refreshView();

		QuestManager.instance().fertilizeItem(ItemBase.loadById(cell.itemId));

		return true;
	}

	/**
	 * Each unlocked slot raises the factory limit used by hasMaxFactories by one. If price exceeds
	 * the favors, a dialog is shown and nothing changes.
	 */
	public boolean unlockSlot(int price) {
		if (price > GameContext.instance().userInfo.favorAmount) {
	        DialogManager.instance().showDialog(CallCenter.getGameActivity(), "dialogInsufficientFP");
			return false;
		}
    	ChangeEvent changeEvent = new ChangeEvent.UnlockSlot();
    	changeEvent.time = GameContext.instance().now();
    	GameContext.instance().addChangeEvent(changeEvent);

	    GameContext.instance().userInfo.slotsUnlocked += 1;
	    GameContext.instance().userInfo.adjustFavorAmount(price);

	    return true;
	}

	/**
	 * Requires the cell to accept that contract item and the player to afford it. A locked item
	 * below its level is rejected, as is a group too small for it.
	 */
	public boolean canStartContractCell(Cell cell, int itemId) {
		if (!cell.canStartContractWithSecondaryItemId(itemId)) return false;

	    UserInfo userInfo = GameContext.instance().userInfo;

	    ItemBase item = ItemBase.loadById(itemId);

	     if ( userInfo.cash < item.cost  ||  userInfo.favorAmount < item.favorCost  ||  userInfo.groupSize < item.minGroupSize  ||  ( userInfo.getLevel() < item.minLevel  &&  !item.isUnlocked() ) )
	    	return false;

	    return true;
	}

	/**
	 * Starts a contract on a factory and charges its cost. Experience and planting mastery are
	 * granted now only when the contract has no preparation stages, or when an easy factory skips
	 * them. Otherwise the timer starts only when there are no preprocessing stages; else startTime
	 * stays 0 until prepareContractCell completes them. An interstitial is offered only when the
	 * timer has started.
	 */
	public boolean startContractCell(Cell cell, int secondaryItemId) {

		if (!canStartContractCell(cell, secondaryItemId)){
			return false;
		}

        Item secondaryItem = ItemBase.loadById(secondaryItemId);

        flushCachedQuantityChangesIfNecessary(secondaryItem.cost);

        GameContext game = GameContext.instance();

    	ChangeEvent.StartContractCell changeEvent = new ChangeEvent.StartContractCell();
    	changeEvent.time = game.now();
    	changeEvent.x = cell.x;
    	changeEvent.z = cell.z;
    	changeEvent.itemId = cell.itemId;
    	changeEvent.secondaryItemId = secondaryItemId;
    	game.addChangeEvent(changeEvent);


        UserInfo userInfo = game.userInfo;
        userInfo.cash -= secondaryItem.cost;
        userInfo.favorAmount -= secondaryItem.favorCost;

        // contracts without preparation stages grant their experience right away
        int exp = 0;
        if(secondaryItem.preparationStages == null || secondaryItem.preparationStages.size()==0){
        	exp = secondaryItem.experience;
        	UserInfo.GainMasteryResult mastery = GameContext.instance().userInfo.gainMastery(secondaryItemId, game.appConstants.masteryPointsForPlantingItem);
        	showItemMasteryRankedUpDialog(mastery);
        }

	    QuestManager.instance().startContract(secondaryItem);
        QuestManager.instance().spendCash((int) secondaryItem.cost, secondaryItem);

        cell.secondaryItemId = secondaryItemId;
        cell.setState(0);
        cell.setStartTime(0);

    	int stages = (secondaryItem.preparationStages != null) ? secondaryItem.preparationStages.size() : 0;
		// Easy factories jump the state past every preparation stage and start the timer at once.
		if (cell.getItem().isEasy() && stages > 0) {
			cell.setState(stages);
			cell.setStartTime(GameContext.instance().now());

        	exp = secondaryItem.experience;
        	UserInfo.GainMasteryResult mastery = GameContext.instance().userInfo.gainMastery(secondaryItemId, game.appConstants.masteryPointsForPlantingItem);
        	showItemMasteryRankedUpDialog(mastery);
		}
		else if (secondaryItem.getPreprocessingStageCount() <= 0) {
			cell.setStartTime(GameContext.instance().now());
		}
        
        // Experience for a virtual factory is added directly in the fashion-story build.
        // Everywhere else it is queued as a reward.
        if(!cell.getItem().isVirtual()){
            InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, exp, cell);
        }
        else {
        	if (RootAppBase.FASHION_STORY())
        		userInfo.setExperience(userInfo.experience + exp);
        	else
        		InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, exp, cell);
        }
    	userInfo.totalSpentCash += secondaryItem.cost;
    	userInfo.totalSpentFavorPoints += secondaryItem.favorCost;
    	
    	UserAchievement.increaseRankIfNeeded(70, true, true);
    	UserAchievement.increaseRankIfNeeded(60, true, true);

    	if (cell.startTime > 0) {
    		AppLovinRewardedVideoAds.getInstance().playInterstitialForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_START_TIMER_CONTRACT.getValue(),CallCenter.getGameActivity());
    	}

		return true;
	}

	/**
	 * Requires tutorial permission, a live factory with a contract, and a state still below its
	 * stage count. Easy factories are excluded because they skip preparation. Once a timer is
	 * running, the next stage waits until maturity times the factory's multiplier has passed,
	 * unless fertilized. For example, start 1000, maturity 600 and multiplier 2 block it until
	 * time 2200.
	 */
	public boolean canPrepareContractCell(Cell cell)
	{
	    if ( !TutorialParser.instance().prepareAllowedForCell( cell ) )
	        return false;
	 
	    if ( cell.isFactoryWithContract() == false )
	        return false;
	 
	    if ( cell.isDead() == true )
	        return false;
	 
	    List<StormHashMap> stages = cell.getSecondaryItem().preparationStages;

	    if ( cell.state >= stages.size() )
	        return false;
	 
	    if ( cell.getItem().isEasy() == true )
	        return false;
	 
	    if ( cell.startTime > 0 )
	    {
	        ItemBase secondaryItem = cell.getSecondaryItem();
	 
	        int now = GameContext.instance().now();
	 
	        if (now < cell.startTime + secondaryItem.maturity * cell.getItem().getMaturityMultiplier() && (cell.flags & CellBase.CELL_FLAG_FERTILIZED) == 0)
	            return false;
	    }
	    return true;
	}
	public boolean prepareContractCell(Cell cell) {
		if (!canPrepareContractCell(cell))
			return false;

		GameContext game = GameContext.instance();
    	int now = game.now();

    	ChangeEvent.PrepareContractCell changeEvent = new ChangeEvent.PrepareContractCell();
    	changeEvent.time = now;
    	changeEvent.x = cell.x;
    	changeEvent.z = cell.z;
    	changeEvent.itemId = cell.itemId;
    	game.addChangeEvent(changeEvent);

        // Reaching the preprocessing stage count starts the contract timer and offers an
        // interstitial.
        cell.state += 1;
        if (cell.state == cell.getSecondaryItem().getPreprocessingStageCount()) {
           	cell.startTime = game.now();
           	AppLovinRewardedVideoAds.getInstance().playInterstitialForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_START_TIMER_CONTRACT.getValue(),CallCenter.getGameActivity());
        }

        // Each stage grants an equal integer share of the contract's experience, e.g. 100 over 3
        // stages gives 33.
        int exp = cell.getSecondaryItem().experience / cell.getSecondaryItem().preparationStages.size();

        InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, exp, cell);

        UserInfo.GainMasteryResult mastery = game.userInfo.gainMastery(cell.secondaryItemId, game.appConstants.masteryPointsForPlantingItem);
        showItemMasteryRankedUpDialog(mastery);

        TutorialParser.instance().advancePreparationOnCell(cell);

        cell.refreshView();

	    return true;
	}

	public boolean canHarvestContractCell(Cell cell) {
		return cell.canHarvestContract();
	}

	/**
	 * Pays the contract's income scaled by the item's mastery multiplier and truncated, plus its
	 * harvest experience. A watered cell adds the watering karma straight away and the cash and
	 * experience bonuses as rewards. The factory is then reset to idle, clearing every flag
	 * including watered.
	 */
	public boolean harvestContractCell(Cell cell) {
		if(!canHarvestContractCell(cell)) return false;

		GameContext game = GameContext.instance();

    	ChangeEvent.HarvestContractCell changeEvent = new ChangeEvent.HarvestContractCell();
    	changeEvent.time = game.now();
    	changeEvent.x = cell.x;
    	changeEvent.z = cell.z;
    	changeEvent.itemId = cell.itemId;
    	game.addChangeEvent(changeEvent);

	    UserInfo userInfo = game.userInfo;
        if (cell.isWatered()) {
        	userInfo.karmaAmount += game.appConstants.waterHarvestKarmaBonus;
        }

        Item item = ItemBase.loadById(cell.secondaryItemId);
        int cashValue = 0;
     	int experienceValue = 0;

     	if (cell.isWatered()) {
     		cashValue += game.appConstants.waterHarvestCashBonus;
     		experienceValue += game.appConstants.waterHarvestExperienceBonus;
     	}

     	cashValue += (int) (item.income * UserItemMastery.incomeMultiplier(item.id));
     	experienceValue += item.harvestExperience;

     	InteractiveReward.instance().addReward(InteractiveReward.RewardType.Cash, cashValue, cell);
     	InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, experienceValue, cell);

        UserInfo.GainMasteryResult result = userInfo.gainMastery(cell.secondaryItemId, game.appConstants.masteryPointsForHarvestingItem);
        showItemMasteryRankedUpDialog(result);

	    TutorialParser.instance().harvestContract(item.id);
	    QuestManager.instance().harvestContract(item);

        cell.secondaryItemId = 0;
	    cell.state = 0;
	    cell.startTime = 0;
	    cell.flags = 0;

	    userInfo.totalHarvestings += 1;
	    UserAchievement.increaseRankIfNeeded(10, true, true);
	    
	    AppLovinRewardedVideoAds.getInstance().playInterstitialForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_HARVEST_CONTRACT.getValue(),CallCenter.getGameActivity());
	    
	    return true;
	}
	/**
	 * Skip time from one rewarded video, capped at what remains until the contract matures at now.
	 */
	public int secondsPerRewardedVideoAdsNow(Cell cell, int now){
		int rawSecondsPerRewardedVideoAds = rawSecondsPerRewardedVideoAds();
		return Math.min(rawSecondsPerRewardedVideoAds, cell.startTime+cell.getSecondaryItem().maturity-now);
	}
	/**
	 * Same cap as secondsPerRewardedVideoAdsNow, with the remaining time supplied by the caller.
	 */
	public int secondsPerRewardedVideoAdsRemainingTime(Cell cell, int remainingTime){
		int rawSecondsPerRewardedVideoAds = rawSecondsPerRewardedVideoAds();
		return Math.min(rawSecondsPerRewardedVideoAds, remainingTime);
	}
	/**
	 * Needs a cell still on the board and at least one second left to skip.
	 */
	private boolean canFertilizeCellWithRewardedVideoAds(Cell cell, int secondsPerRewardedVideoAdsRemainingTime) {
		if(!GameContext.instance().board.isValidCell(cell)) return false;
		if(secondsPerRewardedVideoAdsRemainingTime < 1) return false;
		return cell.canFertilize();
	}
	/**
	 * Seconds granted per video: proratedTimeInterval × the reward quantity for placement 2,
	 * divided by rateForProratedFertilizeCost. Interval 600, quantity 1 and rate 2 give 300. It is
	 * 0 when there is no reward manager or the rate is 0.
	 */
	private int rawSecondsPerRewardedVideoAds(){
		RewardedVideoAdsRewardManager rewardedVideoAdRewardManager = AppLovinRewardedVideoAds.getInstance().rewardManager;
		return (rewardedVideoAdRewardManager != null && GameContext.instance().appConstants.rateForProratedFertilizeCost!=0) ? (int)((GameContext.instance().appConstants.proratedTimeInterval*rewardedVideoAdRewardManager.quantityForPlacement(2))/GameContext.instance().appConstants.rateForProratedFertilizeCost) : 0;
	}
	/**
	 * Moves the timer start back by the skip time, which is capped at the time remaining. With
	 * startTime 1000, maturity 3600, now 4000 and 300 raw seconds, 600 remain and the start moves
	 * to 700. The new start is computed before validation so the event can carry it.
	 */
	public boolean fertilizeCellWithRewardedVideoAds(Cell cell) {
		int now = GameContext.instance().now();
		
		int secondsPerRewardedVideoAdsRemainingTime = secondsPerRewardedVideoAdsRemainingTime(cell, (cell.startTime + cell.getSecondaryItem().maturity) - now);
    	int newStartTime = cell.startTime - secondsPerRewardedVideoAdsRemainingTime;
		
		if (!canFertilizeCellWithRewardedVideoAds(cell, secondsPerRewardedVideoAdsRemainingTime)) return false;
		
    	ChangeEvent.FertilizeCellWithRewardedVideoAds changeEvent = new ChangeEvent.FertilizeCellWithRewardedVideoAds();
    	changeEvent.time = now;
    	changeEvent.x = cell.x;
    	changeEvent.z = cell.z;
    	changeEvent.itemId = cell.itemId;
    	changeEvent.startTime = newStartTime;
    	changeEvent.bucketId = AppLovinRewardedVideoAds.getInstance().bucketId;
    	GameContext.instance().addChangeEvent(changeEvent);
    	
		cell.startTime = newStartTime;
		
		SoundEffect.playForAction("fertilizeCell");
		CallCenter.getGameActivity().showAnimatedLabel(String.format("-%s", StringUtil.maturityStringWithFormat(secondsPerRewardedVideoAdsRemainingTime)), -1, DriveEngine.currentScene.screenCoordinatesForVertex(cell.point()));

		return true;
	}

	/**
	 * Requires an owned, unfinished expansion that accepts fertilizer, a known config, and enough
	 * favors for its fertilize cost.
	 */
	public boolean canFertilizeExpansion(int expansionId) {
		UserExpansion userExpansion = GameContext.instance().board.userExpansion(expansionId);
		if (userExpansion == null) return false;
		if (!userExpansion.canFertilize()) return false;

		Expansion expansion = userExpansion.expansion();
		if (expansion == null) return false;

		if (userExpansion.isComplete()) return false;

		return (GameContext.instance().userInfo.favorAmount >= expansion.fertilizeCost);
	}

	/**
	 * Speeds up an expansion in progress for its favor cost, then flags and refreshes the
	 * expansion view. The quest is given ItemBase.loadById with the expansion id.
	 */
	public boolean fertilizeExpansion(int expansionId) {
		if (!canFertilizeExpansion(expansionId)) return false;

    	ChangeEvent.FertilizeExpansion changeEvent = new ChangeEvent.FertilizeExpansion();
    	changeEvent.time = GameContext.instance().now();
    	changeEvent.expansionId = expansionId;
    	GameContext.instance().addChangeEvent(changeEvent);

    	UserExpansion userExpansion = GameContext.instance().board.userExpansion(expansionId);
    	userExpansion.fertilize();

    	UserInfo userInfo = GameContext.instance().userInfo;
    	userInfo.favorAmount -= userExpansion.expansion().fertilizeCost;
    	userInfo.totalSpentFavorPoints += userExpansion.expansion().fertilizeCost;

    	UserAchievement.increaseRankIfNeeded(70, true, true);
    	UserAchievement.increaseRankIfNeeded(60, true, true);

    	QuestManager.instance().fertilizeItem(ItemBase.loadById(expansionId));
    	
    	Board.currentBoard().userExpansionsChanged = true;
    	OnBoardExpansion.instance().refresh();

	    return true;
	}

	/**
	 * Rejects a move to the same point with no item change. An item swap is allowed only within
	 * the same nonzero group and subgroup. The target spot is checked for the new item, or the
	 * current one when newItemId is 0 or less, with the cell itself excluded.
	 */
	public boolean canMoveCell(Cell cell, Vertex point, int newItemId) {
		if (cell == null) return false;

		if(cell.getPoint().equals(point) && (newItemId==0 || cell.itemId==newItemId)) return false;

    	if (!cell.canMove()) return false;

	    if (newItemId > 0) {
	        ItemBase itemBase = ItemBase.loadById(cell.itemId);
	        if (itemBase.group == 0 || itemBase.subgroup == 0) return false;

        	ItemBase newItem = ItemBase.loadById(newItemId);
	        if (newItem == null) return false;
	        if (itemBase.group != newItem.group || itemBase.subgroup != newItem.subgroup) return false;
	    }

		if (!canOccupyCell(point, (newItemId <= 0) ? cell.itemId : newItemId, cell)) return false;
	    return true;
	}

	/**
	 * Empty hook, called at the end of addCell with the placement time.
	 */
	public void cellAdded(Cell cell, int now) {
	}

	/**
	 * Empty hook, called by moveCell only when the move is recorded.
	 */
	public void cellMoved(Cell cell, int now) {
	}

	/**
	 * Empty hook, called by sellCell after the cell leaves the board.
	 */
	public void cellSold(Cell cell, int now) {
	}

	/**
	 * Empty hook, called by storeCell after the item is stored.
	 */
	public void cellStored(Cell cell, int now) {
	}

	/**
	 * Empty hook, called by unstore after the new cell is on the board.
	 */
	public void cellUnstored(Cell cell, int now) {
	}

	/**
	 * Clears the cursor, confirmation and selection references to the cell before removing it. The
	 * cell is then marked removed so code still holding it can tell.
	 */
	protected void removeCellFromBoard(Cell cell) {
       	if(Cursor.instance().getAttachedCell()==cell) Cursor.instance().setAttachedCell(null);
       	if(ConfirmModel.instance().getAttachedCell()==cell) ConfirmModel.instance().setAttachedCell(null);
       	if(GameController.instance().selectedCell==cell) GameController.instance().setSelectedCell(null);

	    GameContext.instance().board.removeCell(cell);
	    cell.setRemoved(true);
	}

	
	/**
	 * Refreshes every cell view on the game context's board.
	 */
	public void refreshAllCells() {
		GameContext.instance().board.refreshAll();
	}
}
