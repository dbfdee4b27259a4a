/*
 * Checks that a daily gift suggestion in the login data takes the player to the suggestion page,
 * and that the gift sent from there reaches every suggested friend. The suggestion is added to the
 * data before the game starts. The test then follows the pages the game starts by building each
 * one itself with Robolectric, because started activities are only recorded and never launched by
 * the runner.
 */
package com.misavik.restaurantstory;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.dolphin.activity.DailyGiftSuggestionActivity;
import com.belratix.dolphin.activity.DailyGiftSuggestionRecipientActivity;
import com.belratix.dolphin.view.FoodGiftItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The login's daily gift suggestion: the game jumps to the page that suggests a gift for friends. */
@RunWith(RobolectricTestRunner.class)
public class QuestDailyGiftTest {
	private final RestaurantJobsTest game = new RestaurantJobsTest();

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void theSuggestedGiftGoesToTheSuggestedFriends() throws Exception {
		// The suggestion is spliced in after the empty partRequests entry, so the edit takes
		// effect only if the data holds exactly that text; it has to be in place before game.start
		// reads the data.
		GameHarness.useData(data -> data.replace("\"partRequests\": [],", "\"partRequests\": [], \"dailyGiftSuggestion\": "
				+ "{\"dailyGiftSuggestionItemIds\": [4141], \"dailyGiftSuggestionAccountIds\": [2002, 2003]},"));
		game.start();
		DailyGiftSuggestionActivity suggestion = opened(DailyGiftSuggestionActivity.class);
		assertEquals("Sam", ((TextView) suggestion.findViewById(R.id.chief_friend_name)).getText().toString());
		GameHarness.tap(RestaurantJobsTest.find(suggestion.getWindow().getDecorView(), FoodGiftItemView.class).findViewById(R.id.item_button));
		DailyGiftSuggestionRecipientActivity recipients = opened(DailyGiftSuggestionRecipientActivity.class);
		GameHarness.tap(recipients.findViewById(R.id.send_button));
		// Two gifts are expected, one for each suggested account id.
		game.h.runUntil(() -> game.h.server.state().sentGifts.size() == 2, 10000);
		// A TreeSet makes the check independent of the order the gifts arrived in: the ids "2002"
		// and "2003" print as "[2002, 2003]".
		java.util.Set<String> to = new java.util.TreeSet<>();
		game.h.server.state().sentGifts.forEach(g -> to.add(g.optString("profileId")));
		assertEquals("[2002, 2003]", to.toString());
	}

	/** Launches the page of that class the game last started, as the system would. */
	private <T extends Activity> T opened(Class<T> page) throws Exception {
		Intent intent;
		// Discards earlier started intents until the first one aimed at the wanted class, so pages
		// the game opened before it are skipped.
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (intent != null && !intent.getComponent().getClassName().equals(page.getName()));
		T activity = Robolectric.buildActivity(page, intent).setup().get();
		game.h.runUntil(() -> true, 0);
		return activity;
	}
}
