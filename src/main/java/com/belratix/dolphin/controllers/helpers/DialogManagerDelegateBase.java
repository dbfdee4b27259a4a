/*
 * Handles action strings from dialogs. "showTabMarket:" opens the market on a tab and optionally a
 * page, and "buyItemDirect:" buys an item by id; both first return to the player's own board when
 * a foreign one is shown. Returns true when handled, including a null action, and false after
 * logging anything unrecognized.
 */
package com.belratix.dolphin.controllers.helpers;

import android.util.Log;
import android.util.Pair;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.MarketTabView;

import java.util.ArrayList;
import java.util.List;

public class DialogManagerDelegateBase implements DialogManager.Delegate{
	private static DialogManagerDelegateBase instance;
	
	private DialogManagerDelegateBase() {}
	
	public static DialogManagerDelegateBase instance() {
		if (instance == null) {
			instance = new DialogManagerDelegateBase();
		}
		return instance;
	}
	
	public boolean handleAction(String actionParam) {
		if (actionParam == null) {
			return true;
		}
		
		if (actionParam.startsWith("showTabMarket:")) {
			if (GameContext.instance().isCurrentBoardForeign()) {
				CallCenter.getGameActivity().gotoMyFarm(null);
			}
			RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, 0);

			// Both prefixes are 14 characters. "showTabMarket:2,i,105" selects tab 2 and then item
			// 105's page. "showTabMarket:0,r,3" registers a goToPageForItemRewardType call with 3
			// as the MarketActivity onCreate callback. An empty first part keeps tab 0.
			String params = actionParam.substring(14);
			String[] parts = params.split(",");
			int tabIndex = 0;
			if (parts.length > 0 && parts[0].length() > 0) {
				tabIndex = Integer.valueOf(parts[0]);
			}

			CallCenter.getGameActivity().setMarketTabMode();
			MarketTabView marketTabView = CallCenter.getGameActivity().marketTabView;
			if (marketTabView != null) {
				marketTabView.selectTab(tabIndex);
			}

			// A sub-tab needs three parts; with only two, just the tab is selected.
			if(parts.length > 2) {
				String subTab = parts[1];
				List<Object> paramList = new ArrayList<Object>(); 
				if(subTab.equals("r")) {
					int rewardType = Integer.valueOf(parts[2]);
					paramList.add("goToPageForItemRewardType");
					paramList.add(new Pair<Class<?>,Object>(Integer.TYPE, rewardType));
					CallCenter.set("MarketActivity", "onCreateCallback", paramList);					
				} else if(subTab.equals("i")) {
					int itemId = Integer.valueOf(parts[2]);
					marketTabView.goToPageForItemId(itemId);
				}
			}
			return true;
		}
		if (actionParam.startsWith("buyItemDirect:")) {
			if (GameContext.instance().isCurrentBoardForeign()) {
				CallCenter.getGameActivity().gotoMyFarm(null);
			}

			String params = actionParam.substring(14);
			int itemId = Integer.valueOf(params);
			MarketActivityBase.buyItem(itemId);
			return true;
		}

		Log.d("Storm8", "Unrecognized dialog action: " + actionParam);
		return false;
	}

}
