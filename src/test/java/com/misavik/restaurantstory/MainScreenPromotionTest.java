package com.misavik.restaurantstory;

import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.view.ChangeAvatarDialogView;
import com.belratix.dolphin.view.DailyBonusView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The stand-in's promotion ads (the dialog ad after the daily bonus, the news icon's ad) and the profile's avatar dialog. */
public class MainScreenPromotionTest extends MainScreenJobs {
	@Test
	public void promotionAndAvatarDialogsOpenAndClose() throws Exception {
		DailyBonusView bonus = waitFor(DailyBonusView.class);
		// The news icon shows once the ads' images have loaded; the login's dialog ad then follows the daily bonus.
		View news = h.activity.findViewById(R.id.promotion_news_icon_view);
		h.runUntil(() -> news.getVisibility() == View.VISIBLE, 15000);
		bonus.findViewById(R.id.okay_button).performClick();
		closeAd("Our next game opens today: come and play!");

		h.activity.showMainMenu(null);
		MainMenuActivity menu = h.opened();
		menu.showProfile(null);
		ProfileActivity profile = h.opened();
		profile.findViewById(R.id.invite_friends_button).performClick(); // the profile tab
		profile.findViewById(R.id.avatar_button).performClick();
		overlay(ChangeAvatarDialogView.class).findViewById(R.id.boy_choose_button).performClick();
		h.sync();
		synchronized (h.server.state()) {
			assertEquals("{\"gender\":\"male\"}", h.server.state().userInfo.getString("avatar"));
		}

		GameHarness.tap(view(news, R.id.promotion_button, View.class));
		closeAd("News from our next game: a new level every week.");
	}

	/** Waits for the promotion dialog, reads its text and taps its close button. */
	private void closeAd(String text) throws Exception {
		PromotionAdDialogView ad = waitFor(PromotionAdDialogView.class);
		assertEquals(text, view(ad, R.id.label_view, TextView.class).getText().toString());
		view(ad, R.id.close_button, View.class).performClick();
		assertFalse(ViewUtil.getShowingOverlays().contains(ad));
	}

	private <T extends View> T waitFor(Class<T> dialog) throws Exception {
		h.runUntil(() -> ViewUtil.getShowingOverlays().stream().anyMatch(dialog::isInstance), 20000);
		return overlay(dialog);
	}
}
