package com.misavik.restaurantstory;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.BuyGemsView;
import com.belratix.dolphin.view.MarketTabItemView;
import com.belratix.dolphin.view.RedeemDialogView;

import org.junit.Test;


import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-game market tabs (HUD market button): pick an item, place it on the board, pay its price (or take it from storage). */
public class MarketTabsTest extends MainScreenJobs {
	@Override
	public void start() throws Exception {
		// The data has to be chosen before super.start(), which starts the game with it.
		GameHarness.useData(MainScreenJobs::withoutLoginAd);
		super.start();
		// The daily bonus follows the login over the board, so it is closed before the HUD's
		// market button can be tapped.
		closeDailyBonus(h);
	}

	@Test
	public void placeAnItemFromTheTabsAndPay() throws Exception {
		GameHarness.tap(h.activity.findViewById(R.id.market_button));
		// The market's Favor Points button opens the gem store.
		GameHarness.tap(h.activity.findViewById(R.id.favor_add_button));
		GameHarness.tap(overlay(BuyGemsView.class).findViewById(R.id.close_button));
		assertFalse(ViewUtil.showingOverlay(BuyGemsView.class));

		// Too few coins for the 90,000-coin range: the game offers coins for Favor Points instead.
		tapItem(h, "Grand Ranges");
		RedeemDialogView offer = overlay(RedeemDialogView.class);
		assertTrue(texts(offer), texts(offer).startsWith("You don't have enough coins.|2,000 Coins|10 Favor Points|"));
		GameHarness.tap(offer.findViewById(R.id.main_button));
		GameServer.State server = h.server.state();
		// The client's cash is checked only after the server has booked the trade, since the
		// answer to a save replaces the client's record.
		h.runUntil(() -> server.favor() == 30, 10000);
		h.runUntil(() -> GameContext.instance().userInfo.cash == server.cash(), 10000);

		// A Basic Stove (the last the restaurant has room for: the stoves' tab then shows their limit).
		long cash = GameContext.instance().userInfo.cash;
		tapItem(h, "Basic Stoves");
		tapTwice(3, 3);
		h.runUntil(() -> Board.currentBoard().getCell(Vertex.make(3, 0, 3)) != null, 5000);
		assertEquals(4101, Board.currentBoard().getCell(Vertex.make(3, 0, 3)).itemId);
		// The stove costs 500 coins.
		assertEquals(cash - 500, GameContext.instance().userInfo.cash);
		assertEquals(4101, h.activity.getCurrentItemId());

		// A Wooden Chair of the two in storage is placed from its tab for free.
		cash = GameContext.instance().userInfo.cash;
		// The chairs follow the tab's four counters and tables.
		GameHarness.tap(h.activity.marketTabView.findViewById(R.id.button2));
		tapItem(h, "Wooden Chairs");
		tapTwice(3, 5);
		h.runUntil(() -> Board.currentBoard().getCell(Vertex.make(3, 0, 5)) != null, 5000);
		assertEquals(cash, GameContext.instance().userInfo.cash);
		assertEquals(1, BoardManager.instance().numberOfItemsInStorage(4131));
		h.sync();
		// Board tile (3, 3) is server cell (360, 360), at 120 a tile.
		assertEquals(4101, server.cellAt(360, 360).itemId);
		// Storage held two chairs (4131), so one is left.
		assertEquals(Integer.valueOf(1), server.storedItems.get(4131));
		assertEquals(cash, server.cash());
	}

	/** A finger on the item of that name in the open market tab, once it shows; when the item stands on another page of
	 *  the tab (five a page), the finger first turns the pages to it with the panel's arrows. */
	static void tapItem(GameHarness h, String name) throws InterruptedException {
		// Waits for the item to show at all, since the measuring below needs its view.
		h.runUntil(() -> withText(h.activity.marketTabView, MarketTabItemView.class, name + "|") != null, 5000);
		View list = h.activity.marketTabView.findViewById(R.id.scroll_view);
		// At most 20 turns; if the item is still not in view after them, it is tapped where it
		// lies.
		for (int turns = 0; turns < 20; turns++) {
			MarketTabItemView item = withText(h.activity.marketTabView, MarketTabItemView.class, name + "|");
			// The item's left edge relative to the visible part of the list: negative means it
			// lies on an earlier page.
			int x = item.getLeft() - list.getScrollX();
			// Stops only once the item lies wholly inside the visible width.
			if (x >= 0 && x + item.getWidth() <= list.getWidth()) break;
			GameHarness.turnPage(h.activity.marketTabView.findViewById(x < 0 ? R.id.left_arrow : R.id.right_arrow), list);
			h.runUntil(() -> withText(h.activity.marketTabView, MarketTabItemView.class, name + "|") != null, 5000);
		}
		GameHarness.tap(withText(h.activity.marketTabView, MarketTabItemView.class, name + "|"));
	}
}
