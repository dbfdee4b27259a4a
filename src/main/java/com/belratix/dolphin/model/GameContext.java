/*
 * Holds the client's game state in one lazily created shared instance. mergeChanges fills its
 * public fields by name from server data. It also keeps a queue of change events: getChangeEvents
 * numbers them from the user's change event version and drains them into one string.
 * validateChangeEvents later drops any event whose version the user info already covers.
 */
package com.belratix.dolphin.model;

import android.util.Log;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.Item;
import com.belratix.base.MandatoryNotice;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class GameContext extends RootGameContext {
	static GameContext instance;
	public static GameContext instance() {
		if (instance != null) {
			return instance;
		}

		instance = new GameContext();
		
		return instance;
	}
	/**
	 * Keys are matched to public fields by reflection, so a new server key needs a public field
	 * with the same name and a compatible type. Unknown keys are only logged and skipped, even
	 * when their value is the empty marker.
	 */
	public void mergeChanges(StormHashMap gameData) {
		Class<GameContext> contextClass = GameContext.class;
		for (String key : gameData.keySet()) {
			Object value = gameData.get(key);
			Field field = null;
			try {
				field = contextClass.getField(key);
				Class<?> fieldType = field.getType();
				// The "[empty]" marker nulls the field and drops its timestamp instead of storing
				// the literal string.
				if ("[empty]".equals(value)) {
					field.set(this, null);
					removeTimestampForKey(key);
					continue;
				}
				
				// String fields take the value's text form, so a number sent for a String field is
				// stored as its digits. Any other field gets the object as is, and a mismatched
				// type lands in the IllegalArgumentException branch.
				if (fieldType == String.class) {
					field.set(this, value.toString());
				} else {
					field.set(this, value);
				}
				
				updateTimestampForKey(key);
			} catch (SecurityException e) {
				Log.e("Storm8", "", e);
			} catch (NoSuchFieldException e) {
				Log.d("Storm8", "need to add " + key + " into GameContext");
			} catch (IllegalArgumentException e) {
				Log.e("Storm8", "wrong value type for " + key + "[" + field.getType().toString() + "]: " + value.getClass());
			} catch (IllegalAccessException e) {
				Log.e("Storm8", "", e);
			}
		}
	}
	public UserInfo userInfo;
	public HashMap<String,UserItem> storedItems;
	public HashMap<String,Item> items;
	public HashMap<String,ArrayList<ItemMastery>> itemMastery;
	public HashMap<String,UserItemMastery> userItemMastery;
	
	public ProfileInfo foreignProfileInfo;
	public AppConstants appConstants;
	public ArrayList<GameAppDescription> availableGameApps;
	public StormHashMap appResources;
	public ArrayList<StormHashMap> tutorialData;
	
	public Board board;
	public Board foreignBoard;
	public boolean isCurrentBoardForeign;
	public Board currentBoard() {
		return isCurrentBoardForeign ? foreignBoard : board;
	}
	public Object currentUserIsland;
	public Object currentIsland;

	public StormHashMap islandOverviews;
	public StormHashMap visitedIslandOverviews;

	public StormHashMap spriteGroupTypes;
	public StormHashMap selectSpriteGroupTypeIds;
	public StormHashMap factorySchedule;
	public StormHashMap driveStarData;
	public ArrayList<MarketTab> marketTabs;
	public ArrayList<StormHashMap> karmaList;
	public StormHashMap offerItems;
	public StormHashMap hotTip;
	public StormHashMap androidPointPackages;
	public ArrayList<ProductInfo> androidMarketProductInfos;
	public ArrayList<Object> appleStoreProductIds;

	// Contract

	public ArrayList<Object> contractCategories;
	public ArrayList<Object> groupMembers;
	public ArrayList<Object> groupInvites;
	public ArrayList<Object> suggestedGroupInvites;
	
	public ArrayList<Object> levelSchedule;
	
	public String serverReferenceTime;
	public int lastSimulationTime;
	/**
	 * Estimates server time in seconds by adding the seconds elapsed since clientTime to
	 * serverTime. With clientTime 1000, serverTime 5000 and the clock at 1060 s, it returns 5060.
	 * Needs userInfo set.
	 */
	public int now() {
		return (int)((System.currentTimeMillis() / 1000) - userInfo.clientTime) + userInfo.serverTime;
	}

	public HashMap<String,Item> cachedItems;
	public HashMap<String,CategorySlot> cachedCategorySlots;
	public String cachedSystemDataVersion;
	public String systemDataVersion;
	public String groupMarker;
	public LoginInfo loginInfo;
	
	public ArrayList<MandatoryNotice> mandatoryNotices;
	public ArrayList<OptionalNotice> optionalNotices;
	
	public HashMap<String,CategorySlot> categorySlots;
	public HashMap<String,GiftItem> giftItems;
	public ArrayList<Object> receivedGifts;
	public ArrayList<Object> giftCategories;
	
	/**
	 * Events waiting to be sent; add, drain, reset and validate all lock on this list.
	 */
	private ArrayList<ChangeEvent> changeEvents = new ArrayList<ChangeEvent>();

	public boolean hasChangeEvents() {
		return !changeEvents.isEmpty();
	}

	public int getNumberOfChangeEvents() {
		return changeEvents.size();
	}

	public void addChangeEvent(ChangeEvent ce) {
		synchronized(changeEvents) {
			changeEvents.add(ce);
		}
	}
	
	/**
	 * Each drained event gets the next version, so with changeEventVersion 7, three events become
	 * 8, 9 and 10, and the counter ends at 10. The csv forms are joined with semicolons, and an
	 * empty queue yields an empty string.
	 */
	public String getChangeEvents() {
		StringBuilder changes = new StringBuilder(1000);
		
		synchronized(changeEvents) {
			if (changeEvents.size() > 0) {
				for (ChangeEvent ce : changeEvents) {
					ce.version = ++userInfo.changeEventVersion;
					
					if (changes.length() > 0) {
						changes.append(";");
					}
					changes.append(ce.csv());
				}
				changeEvents.clear();
			}
		}
		
		return changes.toString();
	}
	
	public void resetChangeEvents() {
		synchronized(changeEvents) {
			changeEvents.clear();
		}
	}
	
	/**
	 * Keeps events that were never numbered (version 0) or are numbered above the user's current
	 * version, and drops the rest. With version 9, events at 0 and 10 stay and one at 8 is
	 * removed. Does nothing while userInfo is null.
	 */
	public void validateChangeEvents() {
		synchronized(changeEvents) {
			if (userInfo != null) {
				int version = userInfo.changeEventVersion;
				
				ArrayList<ChangeEvent> oldChangeEvents = new ArrayList<ChangeEvent>(changeEvents);
				// The list is edited in place, so every synchronized block keeps locking the same
				// list object.
				changeEvents.clear();
				for (ChangeEvent ce : oldChangeEvents) {
					if (ce.version == 0 || ce.version > version) {
						changeEvents.add(ce);
					}
				}
			}
		}
	}
}
