/*
 * Runs the market as a player would: DialogManager's showMarket action opens a MarketActivity for
 * a category, and taps unlock an item, buy a crate and choose an item. placeOnBoard then brings
 * the main activity back to put the chosen item on a tile. Each test checks the client model, and
 * then the fake server's state after h.sync() or the crate call. start() swaps in changed server
 * data only for the stove-limit test, keyed on the running method's name.
 */
package com.misavik.restaurantstory;

import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.view.RateUsDialogView;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.activity.CategoryActivity;
import com.belratix.dolphin.activity.ConstructableActivity;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.ConstructableItemView;
import com.belratix.dolphin.view.CrateResultView;
import com.belratix.dolphin.view.MarketItemViewBase;
import com.belratix.dolphin.view.UnlockDialogView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The market page, opened by DialogManager's showMarket action: browse, unlock, a crate, buy and place; a fountain built from its parts; the rate-us reward crate. */
public class MarketJobsTest extends MainScreenJobs {
	/**
	 * Gives start() the running method's name, so that one test can start from different data.
	 */
	@Rule
	public final TestName test = new TestName();

	@Override
	public void start() throws Exception {
		// Only the daily bonus follows the login (its dialog ad set aside), and the player closes it: until then it covers the board.
		// The stoves at their limit: the shipped board with one more Basic Stove, four of the four allowed at level 5.
		GameHarness.useData(data -> test.getMethodName().equals("stovesAtTheLimitSayWhichLevelUnlocksTheNext")
				? withoutLoginAd(data).replace("\"serializedCells\": \"120,1080,4101,0,0,0,0;", "\"serializedCells\": \"120,1080,4101,0,0,0,0;480,1080,4101,0,0,0,0;")
				: withoutLoginAd(data));
		// The hook is set before super.start(), which reads the data. String.replace leaves the
		// data unchanged when its pattern is absent, so the extra stove depends on the first
		// serialized cell matching that text exactly.
		super.start();
		closeDailyBonus(h);
	}

	/** The item button of the market item named so on the page. */
	private static View itemButton(View page, String name) {
		// Texts are joined with a '|' after each, so wrapping the name in bars matches a whole
		// label and not a longer name that contains it. The result is null while the item is not
		// on the page.
		MarketItemViewBase item = withText(page, MarketItemViewBase.class, "|" + name + "|");
		return item == null ? null : item.findViewById(R.id.item_button);
	}

	@Test
	public void browseUnlockCrateAndBuy() throws Exception {
		GameServer.State server = h.server.state();
		DialogManager.instance().handleAction(h.activity, "showMarket:6,0"); // the decorations
		MarketActivity market = h.opened();
		View page = market.findViewById(android.R.id.content);
		// Before anything is tapped, the page must list the fern and at least one item locked at
		// level 9.
		assertTrue(texts(page), texts(page).contains("|Potted Fern|") && texts(page).contains("Level 9|"));

		// Unlocking the level-9 piano for its 4 Favor Points; it is on the second page.
		GameHarness.turnPage(market.findViewById(R.id.right_scroll_button), market.findViewById(R.id.items_scrollview));
		GameHarness.tap(itemButton(page, "Grand Piano"));
		GameHarness.tap(overlay(UnlockDialogView.class).findViewById(R.id.main_button));
		assertTrue(GameContext.instance().userInfo.unlockedItemIds.contains(4152));
		// The unlock took its 4 Favor Points, leaving 36.
		assertEquals(36, GameContext.instance().userInfo.favorAmount);

		// The crates' subcategory: the server puts the crate's reward (a Cushioned Chair) into storage and shows it.
		GameHarness.tap(market.findViewById(R.id.subcategory_2_button));
		// Switching subcategory reloads the list, so the crate's button is waited for rather than
		// read at once.
		h.runUntil(() -> itemButton(page, "Mystery Crate") != null, 5000);
		long cash = server.cash();
		GameHarness.tap(itemButton(page, "Mystery Crate"));
		h.runUntil(() -> !ViewUtil.isProcessingShowing(), 10000);
		// The server takes the crate's 400 coins during the buy call, which has finished once the
		// processing overlay is gone.
		assertEquals(cash - 400, server.cash());
		assertEquals(Integer.valueOf(1), server.storedItems.get(4132));
		assertTrue(texts(overlay(CrateResultView.class)).contains("You found 1 Cushioned Chair!|Cushioned Chair|"));
		GameHarness.tap(overlay(CrateResultView.class).findViewById(R.id.close_button));

		// All the decorations again; back to the categories, and into the decorations from there.
		GameHarness.tap(market.findViewById(R.id.subcategory_all_button));
		h.runUntil(() -> itemButton(page, "Potted Fern") != null, 5000);
		GameHarness.tap(market.findViewById(R.id.back_button));
		CategoryActivity categories = h.opened();
		// The category buttons are tagged with their category number, the same 6 that
		// showMarket:6,0 opened.
		GameHarness.tap(categories.findViewById(R.id.items_layout).findViewWithTag(6));
		MarketActivity decorations = h.opened();
		View list = decorations.findViewById(android.R.id.content);
		// Choosing the fern closes the market with the fern as the game's current item.
		h.runUntil(() -> itemButton(list, "Potted Fern") != null, 5000);
		GameHarness.tap(itemButton(list, "Potted Fern"));
		// The page is already finishing right after the tap, so the choice itself closes it.
		assertTrue(decorations.isFinishing());
		assertEquals(4141, h.activity.getCurrentItemId());

		// Back on the board, a tap puts the fern there and the save pays for it.
		cash = server.cash();
		// Cash was re-read because the crate had already taken its 400 coins. Server tile (3,3) is
		// at (360,360), and the save charged the fern's 80 coins.
		assertEquals(4141, placeOnBoard(3, 3).itemId);
		h.sync();
		assertEquals(4141, server.cellAt(360, 360).itemId);
		assertEquals(cash - 80, server.cash());

		// Exit market mode: mode 0, nothing on the cursor, the fern's picture and the button gone; a finger on free land puts nothing there.
		View exit = h.activity.findViewById(R.id.exit_market_mode_button);
		GameHarness.tap(exit);
		assertEquals(0, h.activity.mode);
		assertNull(Cursor.instance().getAttachedCell());
		assertFalse(exit.isShown() || h.activity.findViewById(R.id.market_menu_item_image_view).isShown());
		// Two taps in the middle of tile (2,3), as placing took above, must still leave it empty;
		// (240,360) is that tile on the server.
		h.tapBoard(Vertex.make(2.5f, 0, 3.5f));
		h.tapBoard(Vertex.make(2.5f, 0, 3.5f));
		h.sync();
		assertNull(Board.currentBoard().getCell(Vertex.make(2, 0, 3)));
		assertNull(server.cellAt(240, 360));
	}

	/** Back on the board after the market closed, a tap on (x, z) puts the chosen item there. */
	private Cell placeOnBoard(int x, int z) throws Exception {
		// Pausing and resuming the main activity brings it back after the market page, before the
		// board takes taps.
		h.controller.pause().resume();
		tapTwice(x, z);
		// The cell appears some time after the taps; it is awaited for up to five seconds and then
		// read fresh.
		h.runUntil(() -> Board.currentBoard().getCell(Vertex.make(x, 0, z)) != null, 5000);
		return Board.currentBoard().getCell(Vertex.make(x, 0, z));
	}

	/** A Fountain from the market waits for its parts: one bought, the rest bought at once, then built; the save keeps it. */
	@Test
	public void partsAreBoughtAndTheFountainBuilt() throws Exception {
		DialogManager.instance().handleAction(h.activity, "showMarket:6,0");
		View market = h.opened().findViewById(android.R.id.content);
		h.runUntil(() -> itemButton(market, "Fountain") != null, 5000);
		GameHarness.tap(itemButton(market, "Fountain"));
		Cell fountain = placeOnBoard(3, 3);
		// Two taps on the placed fountain open its building page.
		h.tapCell(fountain);
		h.tapCell(fountain);
		ConstructableActivity building = h.opened();
		View page = building.findViewById(android.R.id.content);
		GameHarness.tap(withText(page, ConstructableItemView.class, "Fountain Spout|").findViewById(R.id.buy_one_button));
		// After one spout has been bought singly, buy-all gets the remaining parts, and build
		// finishes the fountain on the client before any save.
		GameHarness.tap(building.findViewById(R.id.buy_all_button));
		GameHarness.tap(building.findViewById(R.id.build_button));
		assertFalse(fountain.isUnderConstruction());
		// Parts for 1 + 2 * 2 Favor Points; the server agrees after the save, and keeps the fountain built.
		h.sync();
		GameServer.State server = h.server.state();
		assertEquals(35, GameContext.instance().userInfo.favorAmount);
		assertEquals(35, server.favor());
		// After the save, bit 0x100 of the server cell's flags must be clear, and the server's
		// stored counts for parts 4401 and 4402 must be back to 0.
		assertEquals(0, server.cellAt(360, 360).flags & 0x100);
		assertEquals(Integer.valueOf(0), server.storedItems.get(4401));
		assertEquals(Integer.valueOf(0), server.storedItems.get(4402));
	}

	/** The stoves' market page, opened as showMarket does, says at which level the next stove unlocks. */
	@Test
	public void stovesAtTheLimitSayWhichLevelUnlocksTheNext() throws Exception {
		DialogManager.instance().handleAction(h.activity, "showMarket:7,0");
		MarketActivity market = h.opened();
		TextView label = market.findViewById(R.id.limit_exceeded_label);
		// The extra stove in this test's data puts the board at the stove limit, so the label must
		// show.
		assertTrue(label.isShown());
		assertEquals("Unlocks at level 8", label.getText().toString());
	}

	/** The rate-us reward's claim gets its crate for free. */
	@Test
	public void rateUsRewardCrateIsFree() throws Exception {
		GameServer.State server = h.server.state();
		long cash = server.cash();
		// The dialog is built directly rather than opened by the game, so only its claim button is
		// exercised.
		RateUsDialogView dialog = RateUsDialogView.getView(h.activity, "", "", 4162, true);
		dialog.show();
		GameHarness.tap(dialog.findViewById(R.id.claim_button));
		// The claim is done once storage holds crate 4132 and no processing overlay remains.
		h.runUntil(() -> GameContext.instance().storedItems().get("4132") != null && !ViewUtil.isProcessingShowing(), 10000);
		assertEquals(1, GameContext.instance().storedItems().get("4132").count);
		assertEquals(cash, GameContext.instance().userInfo.cash);
		// Cash unchanged on both the client and the server shows the crate cost nothing.
		assertEquals(cash, server.cash());
	}
}
