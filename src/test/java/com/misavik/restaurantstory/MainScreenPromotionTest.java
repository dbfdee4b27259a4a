package com.misavik.restaurantstory;

import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.promotion.view.PromotionMenuView;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.view.ChangeAvatarDialogView;
import com.belratix.dolphin.view.DailyBonusView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in's promotion ads (the dialog ad after the daily bonus, the HUD's promotion menu, the news icon's ad) and
 *  the profile's avatar dialog. The player taps the pictures the HUD shows: the button over each picture takes the
 *  touch. */
public class MainScreenPromotionTest extends MainScreenJobs {
	@Test
	public void promotionAndAvatarDialogsOpenAndClose() throws Exception {
		// No data override here, so the login's dialog ad stays and follows the daily bonus. The
		// other main-screen tests set it aside.
		DailyBonusView bonus = waitFor(DailyBonusView.class);
		// The news icon shows once the ads' images have loaded; the login's dialog ad then follows the daily bonus.
		View news = h.activity.findViewById(R.id.promotion_news_icon_view);
		// The bonus is closed only after this wait, so the ads' images are loaded before the ad
		// follows.
		h.runUntil(() -> news.getVisibility() == View.VISIBLE, 15000);
		GameHarness.tap(bonus.findViewById(R.id.okay_button));
		closeAd("Our next game opens today: come and play!", R.id.close_button);

		// The tap goes to the button inside the promotion view, since that button takes the touch
		// over the picture.
		GameHarness.tap(view(h.activity.findViewById(R.id.promotion_button_view), R.id.promotion_button, View.class));
		PromotionMenuView promotions = waitFor(PromotionMenuView.class);
		assertNotNull(withText(promotions, TextView.class, "Next Game|"));
		GameHarness.tap(view(promotions, R.id.action_button, View.class)); // Install
		// Install opens a page whose URL path is /promotions/menu.
		assertEquals("/promotions/menu", openedUrl());
		h.runUntil(() -> !ViewUtil.showingOverlay(PromotionMenuView.class), 5000);

		// Opened directly, not through the HUD.
		h.activity.showMainMenu(null);
		MainMenuActivity menu = h.opened();
		menu.showProfile(null);
		ProfileActivity profile = h.opened();
		GameHarness.tap(profile.findViewById(R.id.invite_friends_button)); // the profile tab
		GameHarness.tap(profile.findViewById(R.id.avatar_button));
		GameHarness.tap(overlay(ChangeAvatarDialogView.class).findViewById(R.id.boy_choose_button));
		// The avatar choice reaches the server only after sync. The state is then read while
		// holding its lock.
		h.sync();
		synchronized (h.server.state()) {
			assertEquals("{\"gender\":\"male\"}", h.server.state().userInfo.getString("avatar"));
		}

		// The news icon's own button opens its ad.
		GameHarness.tap(view(news, R.id.promotion_button, View.class));
		closeAd("News from our next game: a new level every week.", R.id.main_button);
		assertEquals("/promotions/news", openedUrl());
	}

	/** Waits for the promotion dialog, reads its text and taps the button (close or main) that closes it. */
	private void closeAd(String text, int button) throws Exception {
		PromotionAdDialogView ad = waitFor(PromotionAdDialogView.class);
		assertEquals(text, view(ad, R.id.label_view, TextView.class).getText().toString());
		GameHarness.tap(view(ad, button, View.class));
		// Closing removes that very dialog from the overlays.
		assertFalse(ViewUtil.getShowingOverlays().contains(ad));
	}

	/** The path of the page the last ad's action opened. */
	private static String openedUrl() {
		// getNextStartedActivity takes the intent off the queue, so each call reads the next
		// started page.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getPath();
	}

	private <T extends View> T waitFor(Class<T> dialog) throws Exception {
		// Waits up to 20 s, then returns the topmost match.
		h.runUntil(() -> ViewUtil.getShowingOverlays().stream().anyMatch(dialog::isInstance), 20000);
		return overlay(dialog);
	}
}
