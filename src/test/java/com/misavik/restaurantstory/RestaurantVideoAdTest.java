/*
 * Checks the rewarded video on the game screen and the interstitial shown when a timed dish
 * starts. Before each test, start rewrites the game data and only then starts the game: the
 * login's dialog ad is removed, baseCash is set to 0, and interstitials are enabled with a daily
 * cap of 5 and placement 12 turned on. One test watches a video and checks the favor gem on the
 * client and the server. The other starts two Grilled Fish and counts interstitial views and their
 * tracked end events.
 */
package com.misavik.restaurantstory;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.WatchRewardedAdDialogView;
import com.belratix.base.util.ViewUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rewarded video offered on the game screen (watch_video_ads_button), played by the ad stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantVideoAdTest {
	private final RestaurantJobsTest game = new RestaurantJobsTest();

	@Before
	public void start() throws Exception {
		// Interstitials on, for timed dish starts (placement 12), five a day; neither the login's dialog ad
		// nor a daily bonus follows the login to cover the HUD.
		GameHarness.useData(data -> MainScreenJobs.withoutLoginAd(data).replace("\"baseCash\": 50", "\"baseCash\": 0")
				.replace("\"interstitialAdsEnabled\": false", "\"interstitialAdsEnabled\": true, \"interstitialAdsDayCap\": 5")
				.replace("\"interstitialAdsPlacements\": {}", "\"interstitialAdsPlacements\": {\"12\": {\"enabled\": true}}")
				.replace("\"appLovinInterstitialAdUnit\": \"\"", "\"appLovinInterstitialAdUnit\": \"stand-in-interstitial\"")
				.replace("\"ironSourceInterstitialPlacementMap\": {}", "\"ironSourceInterstitialPlacementMap\": {\"12\": \"TimedDishStart\"}"));
		game.start();
	}

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void aWatchedVideoPaysAGem() throws Exception {
		// The favor count before watching, so the reward can be checked as exactly one more.
		int favor = game.user().favorAmount;
		View watchVideoAds = game.h.activity.findViewById(R.id.watch_video_ads_button);
		game.h.runUntil(watchVideoAds::isShown, 5000); // once a video has loaded
		GameHarness.tap(watchVideoAds);
		View dialog = game.overlay(WatchRewardedAdDialogView.class);
		GameHarness.tap(dialog.findViewById(R.id.watch_button));
		// The reward has landed once favorAmount reaches favor + 1.
		game.h.runUntil(() -> game.user().favorAmount == favor + 1, 5000);
		// After the reward the dialog stays open and offers its continue button.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.continue_button).getVisibility());
		game.h.sync();
		// After sync the server's favor matches, so the gem was saved and not only shown.
		assertEquals(favor + 1, game.h.server.state().favor());
	}

	@Test
	public void eachTimedDishStartShowsAnInterstitial() throws Exception {
		// Two rounds on stoves at x 120 and 240, each expecting one more interstitial view than
		// the last.
		for (int shown = 1; shown <= 2; shown++) {
			// x and views are copied into effectively final locals so the lambdas below can read
			// them.
			int x = 120 * shown, views = shown;
			game.pick(game.openStoveMarket(x, 1080), 2); // Grilled Fish: its timer starts at once
			game.h.runUntil(() -> game.cell(x, 1080).secondaryItemId == 4203, 5000);
			// savedState's interstitialAdsViewCountToday must reach 1 and then 2, so each start
			// showed one ad, below the cap of 5.
			game.h.runUntil(() -> Integer.valueOf(views).equals(GameContext.instance().userInfo.savedState.get("interstitialAdsViewCountToday")), 5000);
		}
		// No processing indicator is left over the screen once the ads end.
		assertFalse(ViewUtil.isProcessingShowing());
		game.h.sync();
		// Each interstitial that ended is tracked for placement 12 with reason VideoEnded, and
		// exactly two such events must reach the server.
		assertEquals(2, game.h.server.state().changeEvents.stream().filter(e -> e.contains("trackerce,interstitialPlayEndReason,12#VideoEnded")).count());
	}
}
