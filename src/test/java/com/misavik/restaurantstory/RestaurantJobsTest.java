package com.misavik.restaurantstory;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.ProductionActivity;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.AchievementUnlockedDialogView;
import com.belratix.dolphin.view.CounterActionsView;
import com.belratix.dolphin.view.FactoryActionsView;
import com.belratix.dolphin.view.FactoryExpirationView;
import com.belratix.dolphin.view.FactoryItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The restaurant's cooking jobs, played from the main screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantJobsTest {
	GameHarness h;
	/**
	 * Kept so that pick can tear down the market it opened when the game jumps back.
	 */
	private org.robolectric.android.controller.ActivityController<ProductionActivity> market;

	@Before
	public void startWithoutLoginAd() throws Exception {
		GameHarness.useData(MainScreenJobs::withoutLoginAd);
		startClosingDailyBonus();
	}

	/** The player's record as the game holds it now: the answer to a save puts a new one in its place. */
	UserInfo user() {
		return GameContext.instance().userInfo;
	}

	/** Starts the game with the data the test chose. */
	public void start() throws Exception {
		h = GameHarness.start();
	}

	/** Starts the game with the data the test chose, whose daily bonus follows the login over the board: the player
	 *  closes it first (the data sets the login's dialog ad aside, which would follow it). */
	void startClosingDailyBonus() throws Exception {
		start();
		MainScreenJobs.closeDailyBonus(h);
	}

	@After
	public void stop() {
		h.stop();
	}

	@Test
	public void cookingServesTheDishToACounter() throws Exception {
		long cash = user().cash;
		ProductionActivity market = openStoveMarket(120, 1080);
		List<String> dishes = dishNames(market);
		assertEquals("Garden Salad", dishes.get(0));
		assertTrue(dishes.contains("Tomato Soup"));
		// The second tab lists the second kind of dish only; the first tab lists them all again.
		GameHarness.tap(market.findViewById(R.id.subcategory_2_button));
		assertEquals("Grilled Fish", dishNames(market).get(0));
		assertFalse(dishNames(market).contains("Garden Salad"));
		GameHarness.tap(market.findViewById(R.id.subcategory_all_button));
		assertEquals(dishes, dishNames(market));

		pick(market, 0);
		h.runUntil(() -> cell(120, 1080).secondaryItemId == 4201, 5000);
		// A Garden Salad costs 20 coins.
		assertEquals(cash - 20, user().cash);
		tap(cell(120, 1080)); // the salad's one preparation stage starts its timer
		h.runUntil(() -> cell(120, 1080).getState() == 1, 5000);

		user().clientTime -= 10; // some of the minute's cooking has passed
		tapTwice(cell(120, 1080));
		int favor = user().favorAmount;
		GameHarness.tap(overlay(FactoryActionsView.class).findViewById(R.id.finish_dish_button));
		// Finishing the dish at once costs 1 Favor Point.
		assertEquals(favor - 1, user().favorAmount);
		tapTwice(cell(120, 1080)); // serve
		h.runUntil(() -> cell(120, 1080).secondaryItemId == 0, 5000);
		assertEquals(4201, cell(240, 840).secondaryItemId);
		// The served salads on the counter: the cell's state holds their number.
		assertEquals(20, cell(240, 840).getState());
		// The first dish served unlocks the Head Chef achievement and pays its first rank.
		View unlocked = overlay(AchievementUnlockedDialogView.class);
		assertTrue(views(unlocked, TextView.class).stream().anyMatch(t -> ((TextView) t).getText().toString().contains("Head Chef")));
		assertEquals(cash - 20 + 100, user().cash);

		h.sync();
		synchronized (h.server.state()) {
			assertEquals(20, h.server.state().cellAt(240, 840).state);
			assertEquals(0, h.server.state().cellAt(120, 1080).secondaryItemId);
			assertEquals(favor - 1, h.server.state().favor());
			assertEquals(cash - 20 + 100, h.server.state().cash()); // the rank's reward, kept by the server
			// Rank 1 of achievement 10.
			assertEquals(1, h.server.state().userInfo.getJSONObject("achievementRanks").getInt("10"));
		}
	}

	@Test
	public void tooLittleCashCooksNothing() throws Exception {
		ProductionActivity market = openStoveMarket(120, 1080);
		// 10 coins, fewer than the salad's 20; set after the market opened.
		user().cash = 10;
		pick(market, 0);
		h.runUntil(() -> true, 200);
		assertNotNull(find(market.getWindow().getDecorView(), DialogView.class));
		assertEquals(0, cell(120, 1080).secondaryItemId);
		market.onBackPressed(); // the phone's back key puts the dialog away
		GameHarness.tap(market.findViewById(R.id.close_button)); // and the page closes with no dish chosen
		// Closing returns to the game screen.
		assertEquals(h.activity.getClass().getName(), shadowOf(market).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, cell(120, 1080).secondaryItemId);
	}

	@Test
	public void cancellingADishPicksAnotherWithARefund() throws Exception {
		pick(openStoveMarket(120, 1080), 1); // Tomato Soup, 60
		h.runUntil(() -> cell(120, 1080).secondaryItemId == 4202, 5000);
		tap(cell(120, 1080));
		h.runUntil(() -> cell(120, 1080).getState() == 1, 5000);
		user().clientTime -= 10;
		tapTwice(cell(120, 1080));
		// Clears earlier pages, so the next started page is the market the cancel opens.
		drainStarted();
		GameHarness.tap(overlay(FactoryActionsView.class).findViewById(R.id.cancel_dish_button));
		Intent next = shadowOf(h.activity).getNextStartedActivity();
		long cash = user().cash;
		ProductionActivity market = Robolectric.buildActivity(ProductionActivity.class, next).setup().get();
		pick(market, 0);
		h.runUntil(() -> cell(120, 1080).secondaryItemId == 4201, 5000);
		// Of the soup's 60 coins 30 come back, and the salad costs 20.
		assertEquals(cash + 30 - 20, user().cash); // half of the soup back, the salad paid
	}

	@Test
	public void spoiledFoodIsRecoveredOrThrownAway() throws Exception {
		pick(openStoveMarket(120, 1080), 2); // Grilled Fish: no preparation, spoils after 4 hours
		h.runUntil(() -> cell(120, 1080).secondaryItemId == 4203, 5000);
		pick(openStoveMarket(240, 1080), 2);
		h.runUntil(() -> cell(240, 1080).secondaryItemId == 4203, 5000);
		// 14400 seconds is 4 hours, when Grilled Fish spoils.
		user().clientTime -= 14400;
		assertTrue(cell(120, 1080).isDead());

		tapTwice(cell(120, 1080));
		int favor = user().favorAmount;
		GameHarness.tap(overlay(FactoryExpirationView.class).findViewById(R.id.recover_dish_button));
		// Recovering a spoiled dish costs 3 Favor Points.
		assertEquals(favor - 3, user().favorAmount);
		assertTrue(cell(120, 1080).canHarvestContract());

		tapTwice(cell(240, 1080));
		GameHarness.tap(overlay(FactoryExpirationView.class).findViewById(R.id.trash_dish_button));
		h.runUntil(() -> cell(240, 1080).secondaryItemId == 0, 5000);
	}

	@Test
	public void aSpoiledDishIsNotServedInServeMode() throws Exception {
		pick(openStoveMarket(120, 1080), 2); // Grilled Fish
		h.runUntil(() -> cell(120, 1080).secondaryItemId == 4203, 5000);
		user().clientTime -= 14400; // spoiled
		pick(openStoveMarket(240, 1080), 2);
		h.runUntil(() -> cell(240, 1080).secondaryItemId == 4203, 5000);
		// 1800 seconds is the fish's half hour of cooking.
		user().clientTime -= 1800; // done
		tapTwice(cell(240, 1080)); // serve: the game stays in serve mode
		h.runUntil(() -> cell(240, 1080).secondaryItemId == 0, 5000);
		// The first dish served unlocks the Head Chef achievement, whose dialog covers the board until closed.
		GameHarness.tap(overlay(AchievementUnlockedDialogView.class).findViewById(R.id.okay_button));
		// In serve mode the spoiled dish is not served: it stays, and a second tap opens its
		// expiration view.
		tap(cell(120, 1080));
		assertEquals(4203, cell(120, 1080).secondaryItemId);
		tap(cell(120, 1080));
		overlay(FactoryExpirationView.class);
	}

	@Test
	public void clearingACounterEmptiesIt() throws Exception {
		tapTwice(cell(120, 840));
		GameHarness.tap(overlay(CounterActionsView.class).findViewById(R.id.clear_counter_button));
		assertEquals(0, cell(120, 840).secondaryItemId);
		h.sync();
		synchronized (h.server.state()) {
			assertEquals(0, h.server.state().cellAt(120, 840).secondaryItemId);
		}
	}

	@Test
	public void aVideoWatchedFromTheStoveSpeedsItUp() throws Exception {
		pick(openStoveMarket(120, 1080), 2); // Grilled Fish, half an hour
		h.runUntil(() -> cell(120, 1080).secondaryItemId == 4203, 5000);
		user().clientTime -= 60;
		int start = cell(120, 1080).getStartTime();
		tapTwice(cell(120, 1080));
		GameHarness.tap(overlay(FactoryActionsView.class).findViewById(R.id.watch_ad_button));
		// A smaller start time means the cooking is further along.
		h.runUntil(() -> cell(120, 1080).getStartTime() < start, 5000);
		h.sync();
		String sent = ""; // the change event the game sent: x,z,itemId,startTime after its version, time and name
		synchronized (h.server.state()) {
			// The last matching event wins. Its fields are version 0, time 1, name 2, x 3, z 4,
			// itemId 5 and startTime 6.
			for (String event : h.server.state().changeEvents) if (event.contains(",fcwrva,")) sent = event;
		}
		assertEquals(String.valueOf(cell(120, 1080).getStartTime()), sent.split(",")[6]);
	}

	// ------------------------------------------------------------------ helpers

	/** Taps an empty stove and confirms: the game opens its dish market. */
	ProductionActivity openStoveMarket(int x, int z) throws Exception {
		// Clears pages started earlier, so the intent read below is the one this tap starts.
		drainStarted();
		tapTwice(cell(x, z));
		Intent intent = shadowOf(h.activity).getNextStartedActivity();
		assertEquals(ProductionActivity.class.getName(), intent.getComponent().getClassName());
		market = Robolectric.buildActivity(ProductionActivity.class, intent).setup();
		return market.get();
	}

	List<String> dishNames(ProductionActivity market) {
		List<String> dishes = new ArrayList<>();
		for (View v : views(market.getWindow().getDecorView(), FactoryItemView.class)) {
			dishes.add(((TextView) v.findViewById(R.id.name_label)).getText().toString());
		}
		return dishes;
	}

	/** Forgets pages opened before (the game screen a closed market returns to). */
	void drainStarted() {
		while (shadowOf(h.activity).getNextStartedActivity() != null) {
			// skip
		}
	}

	void pick(ProductionActivity market, int index) {
		String dish = dishNames(market).get(index);
		// One turn per full page before the dish's own: with five a page, index 7 needs one turn.
		for (int page = 0; page < index / market.itemsPerPage(); page++) { // the arrow turns to the dish's page
			GameHarness.turnPage(market.findViewById(R.id.right_scroll_button), market.findViewById(R.id.items_scrollview));
		}
		// The dish is found again by name after the turns and tapped wherever the list now places
		// it.
		GameHarness.tap(views(market.getWindow().getDecorView(), FactoryItemView.class).get(dishNames(market).indexOf(dish)).findViewById(R.id.item_button));
		// Peek leaves the intent queued for the caller to read.
		Intent next = shadowOf(market).peekNextStartedActivity();
		// Only the market opened by openStoveMarket is torn down; one built elsewhere is left as
		// is.
		if (next != null && next.getComponent().getClassName().equals(h.activity.getClass().getName())
				&& this.market != null && this.market.get() == market) {
			// The market jumped back to the game screen, which clears the pages above it.
			this.market.pause().stop().destroy();
			try {
				Thread.sleep(1000); // the page transition's guard time
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	Cell cell(int x, int z) {
		for (Cell c : GameContext.instance().currentBoard().getCells()) {
			if (c.x == x && c.z == z) return c;
		}
		// Null when no cell stands at that place.
		return null;
	}

	/** A finger on the cell where it shows; a second one on the same cell confirms what the first suggested. */
	void tap(Cell c) throws InterruptedException {
		h.tapCell(c);
		// Gives the game 100 ms to act on each tap before the next step.
		h.runUntil(() -> true, 100);
	}

	void tapTwice(Cell c) throws InterruptedException {
		tap(c);
		tap(c);
	}

	View overlay(Class<? extends View> type) {
		View v = find(h.activity.getWindow().getDecorView(), type);
		// Fails the test, naming the view's type, when it isn't shown.
		assertNotNull(type.getSimpleName() + " shown", v);
		return v;
	}

	static <T extends View> T find(View v, Class<T> type) {
		List<View> found = views(v, type);
		// The first match in depth-first order, a parent before its children; null when none is
		// found.
		return found.isEmpty() ? null : type.cast(found.get(0));
	}

	static List<View> views(View v, Class<?> type) {
		List<View> out = new ArrayList<>();
		collect(v, type, out);
		return out;
	}

	private static void collect(View v, Class<?> type, List<View> out) {
		// The view itself counts, and it is added before its children.
		if (type.isInstance(v)) out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
		}
	}
}
