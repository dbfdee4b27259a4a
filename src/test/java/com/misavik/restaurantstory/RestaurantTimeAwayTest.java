package com.misavik.restaurantstory;

import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.WelcomeBackView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The game's simulation of the time the player was away, and the welcome back that reports it. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantTimeAwayTest {

	@Test
	public void timeAwayIsPaidByTheCustomersWhoAte() throws Exception {
		// The player left an hour ago with 12 Garden Salads (3 coins each) on the counter.
		long away = System.currentTimeMillis() / 1000 - 3600;
		// loggedOffTime is in seconds, so the millisecond clock is divided by 1000 before the hour
		// is taken off.
		GameHarness.useData(data -> data.replace("\"savedState\": {}", "\"savedState\": {\"loggedOffTime\": " + away + "}"));
		GameHarness h = GameHarness.start();
		try {
			// The welcome back shows 3 seconds after the login.
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
			h.runUntil(() -> RestaurantJobsTest.find(h.activity.getWindow().getDecorView(), WelcomeBackView.class) != null, 10000);
			View welcome = RestaurantJobsTest.find(h.activity.getWindow().getDecorView(), WelcomeBackView.class);
			long earned = Long.parseLong(((TextView) welcome.findViewById(R.id.coins_earned_label)).getText().toString());
			assertTrue(earned > 0);
			// The start data's 25000 coins, plus 50 for the daily login bonus, plus what the
			// customers paid.
			assertEquals(25000 + 50 + earned, GameContext.instance().userInfo.cash); // with the daily login bonus
			Cell counter = GameContext.instance().currentBoard().getCells().stream().filter(c -> c.x == 120 && c.z == 840).findFirst().get();
			// Each customer eats one 3-coin salad. For example, 9 coins earned leave 12 - 3 = 9
			// salads on the counter.
			assertEquals(12 - earned / 3, counter.getState());
			// The welcome back is closed only once the server holds the same cash, so the sync has
			// landed.
			h.runUntil(() -> h.server.state().cash() == GameContext.instance().userInfo.cash, 5000);
			GameHarness.tap(welcome.findViewById(R.id.okay_button));
			assertFalse(welcome.isShown());
		} finally {
			h.stop();
		}
	}
}
