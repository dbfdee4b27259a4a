package com.misavik.restaurantstory;

import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.dolphin.view.DailyBonusView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The daily bonus the server pays at the first login of a day, shown on the game screen. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantDailyBonusTest {
	private final RestaurantJobsTest game = new RestaurantJobsTest();

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void theFirstLoginOfTheDayShowsTheDailyBonus() throws Exception {
		game.start();
		game.h.runUntil(() -> RestaurantJobsTest.find(game.h.activity.getWindow().getDecorView(), DailyBonusView.class) != null, 10000);
		View bonus = RestaurantJobsTest.find(game.h.activity.getWindow().getDecorView(), DailyBonusView.class);
		assertEquals("50", ((TextView) bonus.findViewById(R.id.bonus_label)).getText().toString());
		assertEquals(25050, game.user.cash);
	}
}
