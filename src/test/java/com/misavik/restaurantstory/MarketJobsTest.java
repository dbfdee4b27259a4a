package com.misavik.restaurantstory;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.MarketItemViewBase;
import com.belratix.dolphin.view.UnlockDialogView;

import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The market page, opened by DialogManager's showMarket action: browse, unlock, a crate, buy. */
public class MarketJobsTest extends MainScreenJobs {
	/** The item button of the market item named so on the page. */
	private static View itemButton(View page, String name) {
		MarketItemViewBase item = withText(page, MarketItemViewBase.class, "|" + name + "|");
		return item == null ? null : item.findViewById(R.id.item_button);
	}

	@Test
	public void browseUnlockCrateAndBuy() throws Exception {
		GameServer.State server = h.server.state();
		DialogManager.instance().handleAction(h.activity, "showMarket:6,0"); // the decorations
		MarketActivity market = h.opened();
		View page = market.findViewById(android.R.id.content);
		assertTrue(texts(page), texts(page).contains("|Potted Fern|") && texts(page).contains("Level 9|"));

		// Unlocking the level-9 piano for its 4 Favor Points.
		itemButton(page, "Grand Piano").performClick();
		overlay(UnlockDialogView.class).findViewById(R.id.main_button).performClick();
		assertTrue(GameContext.instance().userInfo.unlockedItemIds.contains(4152));
		assertEquals(36, GameContext.instance().userInfo.favorAmount);

		// The crates' subcategory: the server puts the crate's reward (a Cushioned Chair) into storage.
		market.findViewById(R.id.subcategory_2_button).performClick();
		h.runUntil(() -> itemButton(page, "Mystery Crate") != null, 5000);
		long cash = server.cash();
		itemButton(page, "Mystery Crate").performClick();
		h.runUntil(() -> !ViewUtil.isProcessingShowing(), 10000);
		assertEquals(cash - 400, server.cash());
		assertEquals(Integer.valueOf(1), server.storedItems.get(4132));

		// Choosing the fern closes the market with the fern as the game's current item.
		market.findViewById(R.id.subcategory_all_button).performClick();
		h.runUntil(() -> itemButton(page, "Potted Fern") != null, 5000);
		itemButton(page, "Potted Fern").performClick();
		assertTrue(market.isFinishing());
		assertEquals(4141, h.activity.getCurrentItemId());
	}
}
