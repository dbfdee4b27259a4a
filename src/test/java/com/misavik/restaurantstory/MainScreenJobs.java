package com.misavik.restaurantstory;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.DailyBonusView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The started game for the main-screen job tests (one test a class: the game keeps its state in statics). */
@RunWith(RobolectricTestRunner.class)
public abstract class MainScreenJobs {
	protected GameHarness h;

	@Before
	public void start() throws Exception {
		// The harness starts the game with the data given to GameHarness.useData, so subclasses
		// call useData before super.start().
		h = GameHarness.start();
	}

	@After
	public void stop() {
		// Runs after every test, a failed one included.
		h.stop();
	}

	/** The server's data with the login's dialog ad set aside (MainScreenPromotionTest's): only the daily bonus
	 *  follows the login. */
	public static String withoutLoginAd(String data) {
		// Moves the ad list under a "setAside" key: {"ads": [X]} becomes {"ads": [], "setAside":
		// [X]}. If the exact text is missing, the data comes back unchanged.
		return data.replace("\"dialog\": {\"ads\": [", "\"dialog\": {\"ads\": [], \"setAside\": [");
	}

	/** Waits for the daily bonus that follows the login and closes it: until then it covers the HUD. */
	public static void closeDailyBonus(GameHarness h) throws InterruptedException {
		// Waits up to 15 s. The tap then goes to the topmost DailyBonusView.
		h.runUntil(() -> ViewUtil.showingOverlay(DailyBonusView.class), 15000);
		GameHarness.tap(overlay(DailyBonusView.class).findViewById(R.id.okay_button));
	}

	/** The top overlay of that class the game shows. */
	protected static <T extends View> T overlay(Class<T> type) {
		// Walks from the end of the list, so the last shown (topmost) match wins. When none
		// matches, the AssertionError lists the overlays.
		for (int i = ViewUtil.getShowingOverlays().size() - 1; i >= 0; i--) {
			if (type.isInstance(ViewUtil.getShowingOverlays().get(i))) return type.cast(ViewUtil.getShowingOverlays().get(i));
		}
		throw new AssertionError("no " + type.getSimpleName() + " showing; overlays: " + ViewUtil.getShowingOverlays());
	}

	/** The view with that id and class under root (ids repeat between the HUD and its panels). */
	protected static <T extends View> T view(View root, int id, Class<T> type) {
		// Depth first, root before children, and null when nothing matches. Matching the class as
		// well as the id picks the right view among repeated ids.
		if (root.getId() == id && type.isInstance(root)) return type.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = view(((ViewGroup) root).getChildAt(i), id, type);
			if (found != null) return found;
		}
		return null;
	}

	/** The first view of that class under root whose texts contain the text. */
	protected static <T extends View> T withText(View root, Class<T> type, String text) {
		// A view of the class ends the search in its subtree: its children are not searched, even
		// when its texts miss.
		if (type.isInstance(root)) return texts(root).contains(text) ? type.cast(root) : null;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = withText(((ViewGroup) root).getChildAt(i), type, text);
			if (found != null) return found;
		}
		return null;
	}

	/** The texts a player reads in a view, joined by "|". */
	protected static String texts(View v) {
		// Hidden views and everything under them add nothing. A TextView, button or not, adds its
		// text whole and nothing beneath it.
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** The simple class name of the page the game started last, or "-". */
	protected static String startedPage() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		// Peeks, leaving the intent queued. The class name keeps what follows its last dot.
		return intent == null ? "-" : intent.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	/** A finger on the middle of the board tile (x, z) to put the picked item there, then on the item to confirm. */
	protected void tapTwice(int x, int z) throws Exception {
		// Adding 0.5 aims at the tile's middle: tile (3, 3) is tapped at (3.5, 0, 3.5). The second
		// tap needs the cursor's cell, so this waits up to 5 s for it.
		h.tapBoard(Vertex.make(x + 0.5f, 0, z + 0.5f));
		h.runUntil(() -> Cursor.instance().getAttachedCell() != null, 5000);
		h.tapCell(Cursor.instance().getAttachedCell());
	}
}
