package com.misavik.restaurantstory;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.CollectionFoundDialogView;
import com.belratix.dolphin.model.UserItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Collections: cooking the Picnic Set's dish turns up one of its items, shown in the found dialog and kept in storage. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantCollectionTest {
	private final RestaurantJobsTest game = new RestaurantJobsTest();

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void cookingTheSetsDishFindsOneOfItsItems() throws Exception {
		// For this run every Roast Turkey turns up a Picnic Set item (its frequency out of 100).
		GameHarness.useData(data -> MainScreenJobs.withoutLoginAd(data).replace("\"requiredItemIds\": \"4204\", \"frequency\": 30", "\"requiredItemIds\": \"4204\", \"frequency\": 100"));
		game.startClosingDailyBonus();
		game.drainStarted();
		// Index 3 in the stove's dish list is Roast Turkey.
		game.pick(game.openStoveMarket(120, 1080), 3); // Roast Turkey
		game.h.runUntil(() -> RestaurantJobsTest.find(game.h.activity.getWindow().getDecorView(), CollectionFoundDialogView.class) != null, 5000);
		View found = RestaurantJobsTest.find(game.h.activity.getWindow().getDecorView(), CollectionFoundDialogView.class);
		assertEquals("Picnic Set", ((TextView) found.findViewById(R.id.name_label)).getText().toString());

		// The item goes to storage once the dialog has shown, and the dialog then leaves.
		game.h.runUntil(() -> {
			// Advances the main looper 100 ms a poll, so the dialog's timed steps run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return found.getVisibility() != View.VISIBLE;
		}, 10000);
		int foundId = 0;
		// Any one of the set's four items may turn up; foundId stays 0 and the test fails if none
		// is in storage.
		for (UserItem stored : GameContext.instance().storedItems().values()) {
			if (Arrays.asList(4601, 4602, 4603, 4604).contains(stored.itemId)) {
				assertEquals(1, stored.count);
				foundId = stored.itemId;
			}
		}
		assertTrue(foundId > 0);
		game.h.sync();
		synchronized (game.h.server.state()) {
			assertEquals(Integer.valueOf(1), game.h.server.state().storedItems.get(foundId));
		}
	}
}
