/*
 * Drives a new player through the tutorial with the game harness, checking after each action that
 * the tutorial label shows the expected message and that no open market part covers it. start
 * changes the harness data so the game begins as a new player, and shares the harness with a
 * RestaurantJobsTest helper that finds, taps and opens stoves on the board. One test walks the
 * whole flow to its end and through a restart; the other checks that the market refuses an item
 * the current step does not allow.
 */
package com.misavik.restaurantstory;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.R;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.view.MarketTabItemView;
import com.belratix.dolphin.drive.geometry.Vertex;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A new player's tutorial, from the stand-in's second player and the flow its login carries. */
public class TutorialTest extends MainScreenJobs {
	private final RestaurantJobsTest game = new RestaurantJobsTest();

	@Override
	public void start() throws Exception {
		// The data edit must be registered before super.start() loads it; flipping the new-player
		// flag is what puts the game into the tutorial.
		GameHarness.useData(data -> withoutLoginAd(data).replace("\"startAsNewPlayer\": false", "\"startAsNewPlayer\": true"));
		super.start();
		// The helper's harness can only be set here, after super.start() has created h.
		game.h = h;
	}

	@Test
	public void aNewPlayerPlacesAStoveCooksAndServesThenTheTutorialIsDone() throws Exception {
		shows("Welcome to your new restaurant! Open the Market and pick a Basic Stove.");
		GameHarness.tap(h.activity.findViewById(R.id.market_button));
		// Opening the market alone does not advance the step; the message changes only once the
		// stove is picked.
		shows("Welcome to your new restaurant! Open the Market and pick a Basic Stove.");
		MarketTabsTest.tapItem(h, "Basic Stoves");
		shows("Tap the flashing spot to put your stove there, then tap it again to confirm.");

		// Not yet allowed: closing the market, and a stove anywhere but at the arrow.
		View close = h.activity.marketTabView.findViewById(R.id.button10);
		assertFalse(close.isEnabled());
		// A tap away from the flashing spot attaches no cell to the cursor, which the next line
		// checks.
		h.tapBoard(Vertex.make(3.5f, 0, 9.5f));
		assertNull(Cursor.instance().getAttachedCell());
		// Two taps at board spot (1, 9) place and confirm the stove, which the wait then finds as
		// the cell at 120, 1080.
		tapTwice(1, 9);
		h.runUntil(() -> game.cell(120, 1080) != null, 15000);
		shows("Well done! Close the market.");
		assertTrue(close.isEnabled());
		GameHarness.tap(close);
		closeDailyBonus(h); // with the market closed, the login's daily bonus shows over the board

		shows("Now tap your stove.");
		game.tap(game.cell(120, 1080));
		shows("Tap it again and pick a Garden Salad.");
		game.pick(game.openStoveMarket(120, 1080), 0);
		shows("Tap the stove to wash the greens.");
		game.tap(game.cell(120, 1080));
		shows("When the salad is ready, tap the stove to serve it on the counter.");
		// Shifting the client clock by 60 lets the salad be ready without waiting, so the double
		// tap can serve it.
		GameContext.instance().userInfo.clientTime -= 60;
		game.tapTwice(game.cell(120, 1080));
		// The served dish shows up on the counter cell at 120, 840, read through its secondary
		// item id.
		h.runUntil(() -> game.cell(120, 840).secondaryItemId == 4201, 15000);

		// The tutorial has closed, the server holds its finish state, and the next start has none.
		assertFalse(h.activity.tutorialLabel.isShown());
		h.sync();
		// The server state is read under its own lock so the check does not race the server's
		// updates.
		synchronized (h.server.state()) {
			assertEquals(100, h.server.state().userInfo.getInt("tutorialState"));
		}
		// restart returns a fresh harness, so h must be reassigned before any further check.
		h = h.restart();
		h.runUntil(() -> true, 2000);
		assertFalse(TutorialParser.instance().isUserInTutorial());
		assertFalse(h.activity.tutorialLabel.isShown());
	}

	/** Items the tutorial's step does not allow stay unusable in the open market: a tap on one picks nothing. */
	@Test
	public void aMarketItemTheTutorialDoesNotAllowIsNotPicked() throws Exception {
		shows("Welcome to your new restaurant! Open the Market and pick a Basic Stove.");
		GameHarness.tap(h.activity.findViewById(R.id.market_button));
		// The item's row must be loaded before it is read.
		h.runUntil(() -> withText(h.activity.marketTabView, MarketTabItemView.class, "Grand Ranges|") != null, 5000);
		MarketTabItemView range = withText(h.activity.marketTabView, MarketTabItemView.class, "Grand Ranges|");
		assertFalse(range.itemButton.isEnabled());
		MarketTabsTest.tapItem(h, "Grand Ranges");
		// No overlay and no put-in-world mode after the tap means nothing was picked.
		assertFalse(ViewUtil.showingOverlay());
		assertFalse(h.activity.mode == GameMode.GameModePutInWorld);
		shows("Welcome to your new restaurant! Open the Market and pick a Basic Stove.");
		MarketTabsTest.tapItem(h, "Basic Stoves");
		shows("Tap the flashing spot to put your stove there, then tap it again to confirm.");
	}

	/** The parser shows a state's message at its next tick. */
	private void shows(String message) throws InterruptedException {
		try {
			h.runUntil(() -> message.equals(h.activity.tutorialLabel.getText().toString()), 15000);
		} catch (AssertionError e) {
			assertEquals(message, h.activity.tutorialLabel.getText().toString());
		}
		assertTrue(h.activity.tutorialLabel.isShown());
		// The market panel is drawn over the HUD: while it is open, it leaves the message clear.
		ViewGroup market = (ViewGroup) h.activity.marketTabView.getParent();
		// Every visible child of the market's parent is checked against the label's on-screen
		// rectangle.
		for (int i = 0; i < market.getChildCount(); i++) {
			View part = market.getChildAt(i);
			assertFalse("the market covers the tutorial's message", part.isShown() && Rect.intersects(onScreen(part), onScreen(h.activity.tutorialLabel)));
		}
	}

	/**
	 * For example, a view at (10, 20) of size 100 by 50 gives Rect(10, 20, 110, 70).
	 */
	private static Rect onScreen(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}
}
