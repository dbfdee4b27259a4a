/*
 * Drives the running game through a RestaurantJobsTest helper to push the player's experience past
 * the level 6 mark, once by a salad's preparation tap and once by starting a Grilled Fish. Each
 * test then checks the level up view, the HUD level and what the server saved. Each test rewrites
 * the starting experience in the game data before the game starts.
 */
package com.misavik.restaurantstory;

import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.view.LevelUpView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The level up the player sees when experience passes the next level. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantLevelUpTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own game helper and shares
	 * no game state with the other.
	 */
	private final RestaurantJobsTest game = new RestaurantJobsTest();

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void cookingPastTheNextLevelShowsTheLevelUp() throws Exception {
		// Three experience points short of level 6 (1500).
		GameHarness.useData(data -> MainScreenJobs.withoutLoginAd(data).replace("\"experience\": 1200,", "\"experience\": 1497,"));
		game.startClosingDailyBonus();
		// Level 5 at 1497 shows that the next level lies above 1497.
		assertEquals(5, game.user().getLevel());
		game.pick(game.openStoveMarket(120, 1080), 0);
		game.h.runUntil(() -> game.cell(120, 1080).secondaryItemId == 4201, 5000);
		game.tap(game.cell(120, 1080)); // preparing the salad earns 4 experience
		// 1497 + 4 = 1501 passes 1500, so the level up view must appear within the 10000 limit.
		game.h.runUntil(() -> RestaurantJobsTest.find(game.h.activity.getWindow().getDecorView(), LevelUpView.class) != null, 10000);
		assertEquals(6, game.user().getLevel());
		// The HUD label must follow the new level, not only the model.
		assertTrue(((TextView) game.h.activity.findViewById(R.id.level_label)).getText().toString().contains("6"));
		LevelUpView levelUp = RestaurantJobsTest.find(game.h.activity.getWindow().getDecorView(), LevelUpView.class);
		GameHarness.tap(levelUp.findViewById(R.id.okay));
		assertFalse(levelUp.isShown());
	}

	@Test
	public void theExperienceOfADishStartKeepsTheLevelAfterASave() throws Exception {
		GameHarness.useData(data -> MainScreenJobs.withoutLoginAd(data).replace("\"experience\": 1200,", "\"experience\": 1490,"));
		game.startClosingDailyBonus();
		// 1490 + 25 = 1515 passes 1500 when the dish starts, so no tap is needed here.
		game.pick(game.openStoveMarket(120, 1080), 2); // Grilled Fish: no stages, 25 experience at the start
		game.h.runUntil(() -> RestaurantJobsTest.find(game.h.activity.getWindow().getDecorView(), LevelUpView.class) != null, 10000);
		LevelUpView levelUp = RestaurantJobsTest.find(game.h.activity.getWindow().getDecorView(), LevelUpView.class);
		// This test closes with close1 rather than okay, so both ways out are covered.
		GameHarness.tap(levelUp.findViewById(R.id.close1));
		assertFalse(levelUp.isShown());
		game.h.sync();
		// After sync the server holds 1515, so the experience from the dish start was sent, and
		// the client level is still 6.
		assertEquals(1515, game.h.server.state().experience());
		assertEquals(6, GameContext.instance().userInfo.getLevel());
	}
}
