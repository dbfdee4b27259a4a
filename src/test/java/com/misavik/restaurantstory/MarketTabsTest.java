package com.misavik.restaurantstory;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.R;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.MarketTabItemView;
import com.belratix.dolphin.view.RedeemDialogView;

import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The in-game market tabs (HUD market button): pick an item, place it on the board, pay its price. */
public class MarketTabsTest extends MainScreenJobs {
	/** The open tab's item view that names the item. */
	private static MarketTabItemView item(View v, String name) {
		if (v instanceof MarketTabItemView) return texts(v).startsWith(name + "|") ? (MarketTabItemView) v : null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			MarketTabItemView found = item(((ViewGroup) v).getChildAt(i), name);
			if (found != null) return found;
		}
		return null;
	}

	/** Picks the item in the tab with a tap. */
	private void pick(String name) throws Exception {
		h.runUntil(() -> item(h.activity.marketTabView, name) != null, 5000);
		MarketTabItemView item = item(h.activity.marketTabView, name);
		long t = SystemClock.uptimeMillis();
		item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Taps the board spot (x, z) twice: once to put the picked item there, once to confirm. The GL view's
	 *  screen-to-board mapping needs a GL context, so the first tap goes in as the board point
	 *  SelectionHelper.tappedCell hands the selection handler. */
	private void tapTwice(int x, int z) throws Exception {
		Vertex spot = Vertex.make(x, 0, z);
		SelectionHelper.instance().managerDelegate.selectionHandler().tappedCell(null, spot, spot, false);
		SelectionHelper.instance().tappedCell(Cursor.instance().getAttachedCell(), new CGPoint(0, 0));
	}

	@Test
	public void placeAnItemFromTheTabsAndPay() throws Exception {
		long cash = GameContext.instance().userInfo.cash;
		h.activity.findViewById(R.id.market_button).performClick();
		pick("Basic Stoves");
		tapTwice(3, 3);
		h.runUntil(() -> Board.currentBoard().getCell(Vertex.make(3, 0, 3)) != null, 5000);
		assertEquals(101, Board.currentBoard().getCell(Vertex.make(3, 0, 3)).itemId);
		assertEquals(cash - 500, GameContext.instance().userInfo.cash);

		// Too few coins for the 90,000-coin range: the game offers coins for Favor Points instead.
		pick("Grand Ranges");
		RedeemDialogView offer = overlay(RedeemDialogView.class);
		assertTrue(texts(offer), texts(offer).startsWith("You don't have enough coins.|2,000 Coins|10 Favor Points|"));
		offer.findViewById(R.id.main_button).performClick();
		GameServer.State server = h.server.state();
		h.runUntil(() -> server.favor() == 30, 10000);
		h.runUntil(() -> GameContext.instance().userInfo.cash == server.cash(), 10000);
		assertEquals(101, server.cellAt(360, 360).itemId); // the placement went with that call
		assertEquals(101, h.activity.getCurrentItemId());
	}
}
