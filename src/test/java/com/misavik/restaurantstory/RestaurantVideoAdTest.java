package com.misavik.restaurantstory;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.view.WatchRewardedAdDialogView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The rewarded video offered on the game screen (watch_video_ads_button), played by the ad stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantVideoAdTest {
	private final RestaurantJobsTest game = new RestaurantJobsTest();

	@Before
	public void start() throws Exception {
		game.start();
	}

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void aWatchedVideoPaysAGem() throws Exception {
		int favor = game.user.favorAmount;
		game.h.activity.findViewById(R.id.watch_video_ads_button).performClick();
		View dialog = game.overlay(WatchRewardedAdDialogView.class);
		dialog.findViewById(R.id.watch_button).performClick();
		game.h.runUntil(() -> game.user.favorAmount == favor + 1, 5000);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.continue_button).getVisibility());
		game.h.sync();
		assertEquals(favor + 1, game.h.server.state().favor());
	}
}
