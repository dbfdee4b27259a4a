package com.misavik.restaurantstory;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.RedeemDialogView;

import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The in-game market tabs (HUD market button): pick an item, place it on the board, pay its price (or take it from storage). */
public class MarketTabsTest extends MainScreenJobs {
	@Test
	public void placeAnItemFromTheTabsAndPay() throws Exception {
		long cash = GameContext.instance().userInfo.cash;
		h.activity.findViewById(R.id.market_button).performClick();
		pick("Basic Stoves");
		tapTwice(3, 3);
		h.runUntil(() -> Board.currentBoard().getCell(Vertex.make(3, 0, 3)) != null, 5000);
		assertEquals(4101, Board.currentBoard().getCell(Vertex.make(3, 0, 3)).itemId);
		assertEquals(cash - 500, GameContext.instance().userInfo.cash);

		// Too few coins for the 90,000-coin range: the game offers coins for Favor Points instead.
		pick("Grand Ranges");
		RedeemDialogView offer = overlay(RedeemDialogView.class);
		assertTrue(texts(offer), texts(offer).startsWith("You don't have enough coins.|2,000 Coins|10 Favor Points|"));
		offer.findViewById(R.id.main_button).performClick();
		GameServer.State server = h.server.state();
		h.runUntil(() -> server.favor() == 30, 10000);
		h.runUntil(() -> GameContext.instance().userInfo.cash == server.cash(), 10000);
		assertEquals(4101, server.cellAt(360, 360).itemId); // the placement went with that call
		assertEquals(4101, h.activity.getCurrentItemId());

		// A Wooden Chair of the two in storage is placed from its tab for free.
		cash = GameContext.instance().userInfo.cash;
		GameHarness.tap(h.activity.marketTabView.findViewById(R.id.button2));
		pick("Wooden Chairs");
		tapTwice(3, 5);
		h.runUntil(() -> Board.currentBoard().getCell(Vertex.make(3, 0, 5)) != null, 5000);
		assertEquals(cash, GameContext.instance().userInfo.cash);
		assertEquals(1, BoardManager.instance().numberOfItemsInStorage(4131));
		h.sync();
		assertEquals(Integer.valueOf(1), server.storedItems.get(4131));
		assertEquals(cash, server.cash());
	}
}
