package com.misavik.restaurantstory;

import android.view.View;
import android.webkit.WebView;

import com.belratix.app.R;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.activity.OfferActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices: the dialogs after login (AppBase's timer), the notice button's sale, limited-time and announcement
 *  dialogs (the server's optional notices), and the offer page from the HUD's offer button. */
public class MainScreenNoticesTest extends MainScreenJobs {
	/** The server's data with one mandatory notice (the data file has none, so other tests see no extra dialog),
	 *  its login dialog ad set aside (MainScreenPromotionTest's), so the notice follows the daily bonus, its news
	 *  icon set aside (the HUD shows it in the notice button's place), and the offers on, which show the HUD's
	 *  offer button. */
	@Override
	public void start() throws Exception {
		// Each replace needs its exact text. One that does not match leaves the data unchanged,
		// and other dialogs appear. The offers flag goes right after "unlockedMode".
		GameHarness.useData(data -> withoutLoginAd(data).replace("\"mandatoryNotices\": [],",
				"\"mandatoryNotices\": [{\"type\": \"MandatoryNotice\", \"text\": \"Welcome back, Robin!\", \"hasButton\": true}],")
				.replace("\"newsIcon\": {\"ads\": [", "\"newsIcon\": {\"ads\": [], \"setAside\": [")
				.replace("\"unlockedMode\": false,", "\"unlockedMode\": false, \"isAarkiOffersEnabled\": true,"));
		super.start();
	}

	/** The dialog on top, by its class name and texts, after waiting for one. */
	private String topDialog() throws Exception {
		// Waits up to 15 s for any overlay. The last one in the list is on top.
		h.runUntil(ViewUtil::showingOverlay, 15000);
		View top = ViewUtil.getShowingOverlays().get(ViewUtil.getShowingOverlays().size() - 1);
		return top.getClass().getSimpleName() + ": " + texts(top);
	}

	/** A tap on the button of that id in the dialog on top. */
	private void tapOnTop(int button) throws Exception {
		GameHarness.tap(ViewUtil.getShowingOverlays().get(ViewUtil.getShowingOverlays().size() - 1).findViewById(button));
		// Runs the harness after the tap; the condition is met from the start.
		h.runUntil(() -> true, 100);
	}

	private String nextNotice() throws Exception {
		// Looked up under the content with view(), since ids repeat. Each tap shows the next
		// optional notice: sale, then limited-time item, then announcement.
		GameHarness.tap(view(h.activity.findViewById(android.R.id.content), R.id.notice_button, View.class));
		return topDialog();
	}

	@Test
	public void noticesAndOffers() throws Exception {
		// After login the daily bonus comes first, then the mandatory notice.
		assertEquals("DailyBonusView: 50|Okay|", topDialog());
		assertEquals(25050, GameContext.instance().userInfo.cash);
		tapOnTop(R.id.okay_button);
		assertEquals("MessageDialogView: Welcome back, Robin!|", topDialog());
		tapOnTop(R.id.main_button);

		String notice = nextNotice();
		// Only the sale dialog's class and its price are pinned.
		assertTrue(notice, notice.startsWith("SaleDialogView: ") && notice.contains("|55 Favor Points|"));
		tapOnTop(R.id.close_button);
		notice = nextNotice();
		assertTrue(notice, notice.startsWith("LimitedTimeItemDialogView: ") && notice.endsWith("|80|Potted Ferns are here for a limited time!|Buy|Potted Fern|"));
		// Buy puts a fern on the board to place, with the market tabs open.
		tapOnTop(R.id.buy_button);
		// 4141 is the Potted Fern, as in MarketJobsTest.
		assertEquals(4141, Cursor.instance().getAttachedCell().itemId);
		assertTrue(h.activity.isMarketTabMode());
		// Back leaves the market tabs before the next notice.
		h.activity.onBackPressed();
		notice = nextNotice();
		assertTrue(notice, notice.startsWith("AnnouncementDialogView"));
		tapOnTop(R.id.close_button); // placed where the notice puts it

		// This button shows only because start turned the offers flag on.
		GameHarness.tap(h.activity.findViewById(R.id.hud_button));
		h.runUntil(() -> "OfferActivity".equals(startedPage()), 10000);
		OfferActivity offers = h.opened();
		// The page loads the server's offersHtml value as its URL.
		assertEquals(h.server.state().data.getString("offersHtml"), shadowOf((WebView) offers.findViewById(R.id.offer_view)).getLastLoadedUrl());
	}
}
