package com.misavik.restaurantstory;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.activity.QuestMenuActivity;
import com.belratix.dolphin.activity.QuestPartActivity;
import com.belratix.dolphin.view.QuestAlertDialogView;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.belratix.dolphin.view.QuestMenuRowView;
import com.belratix.dolphin.view.QuestPartRowView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Quests: the goals page, a quest's tasks, their progress as the player cooks, and the rewards. */
@RunWith(RobolectricTestRunner.class)
public class QuestJobsTest {
	private final RestaurantJobsTest game = new RestaurantJobsTest();

	@Before
	public void start() throws Exception {
		// Neither the login's dialog ad nor a daily bonus follows the login to cover the HUD.
		GameHarness.useData(data -> MainScreenJobs.withoutLoginAd(data).replace("\"baseCash\": 50", "\"baseCash\": 0"));
		game.start();
	}

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void skippingATaskAndCookingCompleteQuestsWithTheirRewards() throws Exception {
		QuestPartActivity part = openFirstQuest();
		assertEquals("Open for Business", text(part, R.id.quest_title_label));
		assertEquals("0 / 1", text(part, R.id.in_progress_step_label));
		long cash = game.user().cash;
		int favor = game.user().favorAmount;
		skip(part); // 2 Favor Points instead of placing a table
		// Skipping the only task completes the quest, whose reward is 500 coins.
		game.h.runUntil(() -> game.user().cash == cash + 500, 5000);
		assertEquals(favor - 2, game.user().favorAmount);

		// The next quest asks for two dishes cooked: the two stoves' salads finish it.
		game.h.controller.pause().resume(); // back on the game screen, where the quest's rewards are shown
		GameHarness.tap(game.overlay(QuestCompleteDialogView.class).findViewById(R.id.accept_button));
		assertNull(RestaurantJobsTest.find(game.h.activity.getWindow().getDecorView(), QuestCompleteDialogView.class));
		game.pick(game.openStoveMarket(120, 1080), 0);
		game.h.runUntil(() -> game.cell(120, 1080).secondaryItemId == 4201, 5000);
		game.tap(game.cell(120, 1080)); // washes the greens
		game.pick(game.openStoveMarket(240, 1080), 0);
		// Two salads at 20 each are paid and the second quest pays 300: 500 - 40 + 300.
		game.h.runUntil(() -> game.user().cash == cash + 500 - 40 + 300, 5000);
		game.h.sync();
		synchronized (game.h.server.state()) {
			assertEquals("[1,2]", game.h.server.state().userInfo.getJSONArray("completedQuestIds").toString());
			// The skip cost 2 Favor Points and the second quest rewards 1.
			assertEquals(favor - 2 + 1, game.h.server.state().favor());
		}
	}

	@Test
	public void aSkipWithoutEnoughFavorLeavesTheTask() throws Exception {
		QuestPartActivity part = openFirstQuest();
		// One Favor Point, fewer than the skip's 2.
		game.user().favorAmount = 1;
		skip(part);
		game.h.runUntil(() -> true, 200);
		assertEquals("0 / 1", text(part, R.id.in_progress_step_label));
		assertTrue(GameContext.instance().userInfo.completedQuestIds.isEmpty());
	}

	/** quest_manager_button, the first goal's row, then the new quest's "get started". */
	private QuestPartActivity openFirstQuest() throws Exception {
		game.drainStarted();
		GameHarness.tap(game.h.activity.findViewById(R.id.quest_manager_button));
		QuestMenuActivity menu = game.h.opened();
		List<View> rows = RestaurantJobsTest.views(menu.getWindow().getDecorView(), QuestMenuRowView.class);
		List<View> buttons = RestaurantJobsTest.views(rows.get(0), ImageButton.class);
		// The last image button of the first goal's row.
		GameHarness.tap(buttons.get(buttons.size() - 1));
		GameHarness.tap(RestaurantJobsTest.find(menu.getWindow().getDecorView(), QuestAlertDialogView.class)
				.findViewById(R.id.quest_new_ok_button));
		return game.h.opened();
	}

	private void skip(QuestPartActivity part) {
		GameHarness.tap(RestaurantJobsTest.find(part.getWindow().getDecorView(), QuestPartRowView.class)
				.findViewById(R.id.in_progress_skip_button));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
