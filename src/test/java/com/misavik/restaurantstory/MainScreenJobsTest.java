/*
 * Opens the main menu once for each entry, taps entry i and records the activity it started,
 * building the list of pages in menu order. The first round opens the menu with the Menu key and
 * later rounds use the HUD's menu button. Each opened page must have content and is finished
 * before the next round.
 */
package com.misavik.restaurantstory;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.belratix.app.R;
import com.belratix.base.activity.S8ActivityBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main menu, from the Menu key and the HUD's menu button: each of its buttons opens its page. */
public class MainScreenJobsTest extends MainScreenJobs {
	@Override
	public void start() throws Exception {
		GameHarness.useData(MainScreenJobs::withoutLoginAd);
		super.start();
	}

	@Test
	public void mainMenuButtonsOpenTheirPages() throws Exception {
		closeDailyBonus(h);
		List<String> pages = new ArrayList<>();
		for (int i = 0; ; i++) {
			if (i == 0) {
				h.activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
				h.activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			} else {
				GameHarness.tap(h.activity.findViewById(R.id.main_menu_button));
			}
			ViewGroup menu = (ViewGroup) ((ViewGroup) h.opened().findViewById(android.R.id.content)).getChildAt(0);
			// The menu's child count decides when to stop: the last entry's page is recorded but
			// not checked or finished.
			boolean last = i == menu.getChildCount() - 1;
			GameHarness.tap(menu.getChildAt(i));
			pages.add(startedPage());
			if (last) break;
			S8ActivityBase page = h.opened();
			assertTrue(pages.get(i), ((ViewGroup) page.findViewById(android.R.id.content)).getChildCount() > 0);
			page.finish();
		}
		assertEquals(Arrays.asList("EnsembleActivity", "SocialActivity", "ProfileActivity", "InviteActivity", "StorageActivity",
				"SettingsActivity", "HelpActivity", "ScreenShotActivity", "MessageCenterActivity", "GameActivity"), pages);
	}
}
