/*
 * Drives edit mode through the HUD: the edit button brings up the exit button, tile taps open the
 * item panel, and its sell, storage and rotate buttons change the client board at once. One sync
 * at the end then checks that the server's board, storage and cash match. The three steps share
 * one panel view, and each relies on the board state the step before it leaves.
 */
package com.misavik.restaurantstory;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ItemModifyView;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.ConfirmSellDialogView;

import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Edit mode (HUD edit button): a tap on an item shows its panel, whose buttons sell, store and rotate it;
 *  the server follows with the next save. */
public class MainScreenEditTest extends MainScreenJobs {
	/** Only the daily bonus follows the login (its dialog ad set aside), and the player closes it: until then it
	 *  covers the HUD. */
	@Override
	public void start() throws Exception {
		// The data hook must be set before super.start(), since the game reads the server's data
		// while it starts.
		GameHarness.useData(MainScreenJobs::withoutLoginAd);
		super.start();
		closeDailyBonus(h);
	}

	@Test
	public void panelSellsStoresAndRotates() throws Exception {
		View exit = h.activity.findViewById(R.id.exit_edit_mode_button);
		assertFalse(exit.isShown());
		GameHarness.tap(h.activity.findViewById(R.id.edit_button));
		assertTrue(exit.isShown());
		ItemModifyView panel = h.activity.getItemModifyView();
		// Cash is read before the sale so the 12-coin price can be checked as a difference,
		// whatever the data's starting amount.
		long cash = GameContext.instance().userInfo.cash;

		// Selling a Wooden Chair asks first, pays its price and hides the panel.
		tap(5, 2);
		// The panel opens some time after a tap, so each step waits up to five seconds for it.
		h.runUntil(panel::showing, 5000);
		GameHarness.tap(panel.findViewById(R.id.sell_button));
		ConfirmSellDialogView confirm = overlay(ConfirmSellDialogView.class);
		assertEquals("Are you sure you want to sell this item for 12 coins?|Yes|No|", texts(confirm));
		GameHarness.tap(confirm.findViewById(R.id.yes_button));
		assertNull(Board.currentBoard().getCell(Vertex.make(5, 0, 2)));
		assertEquals(cash + 12, GameContext.instance().userInfo.cash);
		assertFalse(panel.showing());

		// Another Wooden Chair (its panel cannot rotate it) goes to storage.
		tap(7, 2);
		h.runUntil(panel::showing, 5000);
		assertFalse(panel.findViewById(R.id.rotate_button).isEnabled());
		GameHarness.tap(panel.findViewById(R.id.storage_button));
		assertNull(Board.currentBoard().getCell(Vertex.make(7, 0, 2)));
		// The client keys stored items by the id as a string, while the server keys them by
		// Integer, as the later check on 4131 shows.
		assertEquals(3, GameContext.instance().storedItems().get("4131").count);
		assertFalse(panel.showing());

		// A Square Table turns into its rotated piece.
		tap(6, 2);
		h.runUntil(panel::showing, 5000);
		GameHarness.tap(panel.findViewById(R.id.rotate_button));
		assertEquals(4221, Board.currentBoard().getCell(Vertex.make(6, 0, 2)).itemId);

		// One sync sends all three changes. Server cells use tile coordinates times 120, so tiles
		// (5,2), (6,2) and (7,2) are read at (600,240), (720,240) and (840,240).
		h.sync();
		GameServer.State server = h.server.state();
		assertNull(server.cellAt(600, 240));
		assertEquals(4221, server.cellAt(720, 240).itemId);
		assertNull(server.cellAt(840, 240));
		assertEquals(Integer.valueOf(3), server.storedItems.get(4131));
		assertEquals(GameContext.instance().userInfo.cash, server.cash());
		GameHarness.tap(exit);
		assertFalse(exit.isShown());
	}

	/** A finger's tap on the item on the board tile (x, z). */
	private void tap(int x, int z) throws InterruptedException {
		h.tapCell(Board.currentBoard().getCell(Vertex.make(x, 0, z)));
	}
}
