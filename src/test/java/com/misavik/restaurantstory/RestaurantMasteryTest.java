package com.misavik.restaurantstory;

import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.view.ItemMasteryDialogView;
import com.belratix.dolphin.view.AchievementUnlockedDialogView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Dish mastery: preparing and serving a dish earns its mastery points; past a rank's threshold the game shows the rank and its reward, and the server keeps the rank for the next login. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantMasteryTest {
	private final RestaurantJobsTest game = new RestaurantJobsTest();

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void servingADishPastItsFirstThresholdRanksItUp() throws Exception {
		// For this run the salad's first rank takes two points: its one preparation step and serving it.
		GameHarness.useData(data -> MainScreenJobs.withoutLoginAd(data).replace("\"4201\": [{\"type\": \"ItemMastery\", \"masteryThreshold\": 5,", "\"4201\": [{\"type\": \"ItemMastery\", \"masteryThreshold\": 2,"));
		game.startClosingDailyBonus();
		game.pick(game.openStoveMarket(120, 1080), 0); // Garden Salad
		game.h.runUntil(() -> game.cell(120, 1080).secondaryItemId == 4201, 5000);
		game.tap(game.cell(120, 1080));
		// After the preparation tap the cell moves to state 1; serving before then would not
		// count.
		game.h.runUntil(() -> game.cell(120, 1080).getState() == 1, 5000);
		game.user().clientTime -= 60; // the salad's minute has passed
		game.tapTwice(game.cell(120, 1080)); // serve

		game.h.runUntil(() -> RestaurantJobsTest.find(game.h.activity.getWindow().getDecorView(), ItemMasteryDialogView.class) != null, 5000);
		View rank = RestaurantJobsTest.find(game.h.activity.getWindow().getDecorView(), ItemMasteryDialogView.class);
		assertEquals("Rank 1 of 4", ((TextView) rank.findViewById(R.id.first_message_label)).getText().toString());
		assertEquals("+50", ((TextView) rank.findViewById(R.id.coins_label)).getText().toString());
		assertEquals("+5 XP", ((TextView) rank.findViewById(R.id.experience_label)).getText().toString());
		// The dish's first serving also earns the Head Chef achievement, whose dialog shows over the rank.
		GameHarness.tap(RestaurantJobsTest.find(game.h.activity.getWindow().getDecorView(), AchievementUnlockedDialogView.class).findViewById(R.id.okay_button));
		GameHarness.tap(rank.findViewById(R.id.okay_button));
		assertFalse(rank.isShown());

		game.h.sync();
		// Both fields are read under the state's lock, so they come from the same moment of the
		// server's state.
		synchronized (game.h.server.state()) {
			JSONObject salad = game.h.server.state().userItemMastery.getJSONObject("4201");
			assertEquals(1, salad.getInt("masteryLevel"));
			// Two points against a threshold of 2 leave nothing over toward the next rank.
			assertEquals(0, salad.getInt("masteryProgress"));
		}
	}
}
