/*
 * Applies a server state-sync checkpoint to the singleton GameContext. processUserStateCheckpoint
 * skips an empty payload, passes the "userStateChanges" dictionary to applyCheckpoint, and then
 * shows one dialog for each entry in "messages". applyCheckpoint adds deltas to the shared
 * UserInfo counters and merges per-item count deltas into the storedItems map, changing both in
 * place.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;

public class UserStateSyncManagerBase {
	public UserStateSyncManagerBase(){}
	
	public void applyCheckpoint(StormHashMap userStateChangesDict)
	{
		GameContext gameContext = GameContext.instance();
		
		UserInfo userInfo = gameContext.userInfo;
		HashMap<String, UserItem> storedItems = gameContext.storedItems;
		
		userInfo.favorAmount += userStateChangesDict.getInt("favorPoint");

		int cashChange = userStateChangesDict.getInt("cash");

		// a cash loss may not take the balance below the bank-protected amount
		if (cashChange < 0) {
			int bankProtection = userInfo.bankProtection();
			// If the balance is already below the protected amount, the whole loss is dropped.
			if (userInfo.cash < bankProtection) {
				cashChange = 0;
			} else if (userInfo.cash + cashChange < bankProtection) {
				// Limits the loss so the balance lands exactly on the protected amount. For
				// example, with cash 1000, protection 800 and change -500, the result of 500 is
				// below 800, so the change becomes 800 - 1000 = -200.
				cashChange = (int)((long)bankProtection - userInfo.cash);
			}
		}

		userInfo.cash += (long) cashChange;
		userInfo.groupSize += userStateChangesDict.getInt("groupSize");
		userInfo.experience += userStateChangesDict.getInt("exp");
		StormHashMap userItemDict = userStateChangesDict.getDictionary("userItem");

		for (Object obj : userItemDict.keySet()) {
			String itemIdStr = (String)obj;
			int countDelta = userItemDict.getInt(itemIdStr);
			UserItem storedItem = storedItems.get(itemIdStr);
			// A negative delta on a missing or zero-count item is ignored. A new entry is created
			// only for a non-negative delta, and an existing count is clamped at zero, so a count
			// of 3 with a delta of -5 becomes 0.
			if ((storedItem != null && storedItem.count != 0) || countDelta >= 0) {
				if (storedItem == null) {
					UserItem newItem = new UserItem();
					// Keys are item ids in text form; a non-numeric key throws
					// NumberFormatException.
					newItem.itemId = Integer.valueOf(itemIdStr);
					newItem.count = countDelta;
					storedItems.put(itemIdStr, newItem);
				} else {
					storedItem.count = Math.max(storedItem.count + countDelta, 0);
				}
			}
		}
	}
	
	public void processUserStateCheckpoint(StormHashMap stateSync){
		if(stateSync.size() == 0){
			return ;
		}
		GameContext gameContext = GameContext.instance();

		gameContext.changeEvents.size();
		StormHashMap userStateChangesDict = stateSync.getDictionary("userStateChanges");
		applyCheckpoint(userStateChangesDict);
		// The double cast through the raw ArrayList turns the untyped array into a typed list of
		// message dictionaries.
		ArrayList<StormHashMap> messagesArr = (ArrayList<StormHashMap>) (ArrayList) stateSync.getArray("messages");
		for (StormHashMap messageDict : messagesArr) {
			DialogManager.instance().showDialog(CallCenter.getGameActivity().getContext(), messageDict);
		}	
	}
}
