/*
 * Starts the game through GameHarness and checks the main screen against the fake server's state:
 * the cash and favor labels, a level worked out from the server's schedule, and the client board
 * serialized the way the server stores it. It then closes the daily bonus, taps the HUD's storage
 * and market controls, and stops the harness at the end.
 */
package com.misavik.restaurantstory;

import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.view.TitleScreenView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start: login from the title screen reaches the main screen, built from the server's data; once the
 *  daily bonus is closed, a finger reaches the HUD's home controls. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void startShowsPlayersHudAndBoard() throws Exception {
		// The login's dialog ad is set aside (MainScreenPromotionTest's): only the daily bonus follows the login.
		GameHarness.useData(MainScreenJobs::withoutLoginAd);
		GameHarness h = GameHarness.start();
		GameServer.State server = h.server.state();
		TextView cash = h.activity.findViewById(R.id.cash_button);
		String serverCash = StringUtil.stringWithAmount(server.cash());
		// The labels fill in after login, so both checks poll for up to ten seconds until the
		// label equals the formatted server value.
		h.runUntil(() -> serverCash.contentEquals(cash.getText()), 10000);
		h.runUntil(() -> StringUtil.stringWithAmount(server.favor()).contentEquals(text(h, R.id.favor_button)), 10000);

		// The level is where the server's experience falls in its level schedule.
		JSONArray schedule = server.data.getJSONArray("levelSchedule");
		// Each schedule entry the experience reaches raises the level by one. With a schedule of
		// 0, 100, 250 and 120 experience, the level goes from 1 to 2 to 3 and stops at 250;
		// passing every entry gives the schedule's length plus one.
		int level = 1;
		while (level <= schedule.length() && server.experience() >= schedule.getInt(level - 1)) level++;
		assertEquals(String.valueOf(level), text(h, ResourceHelper.getId("level_button")));

		ViewGroup content = h.activity.findViewById(android.R.id.content);
		// Once login is done, no direct child of the content root may still be the title screen.
		for (int i = 0; i < content.getChildCount(); i++) assertFalse(content.getChildAt(i) instanceof TitleScreenView);
		List<String> cells = new ArrayList<>();
		for (Cell c : GameContext.instance().currentBoard().getCells()) {
			// The fields follow the server's serializedCells layout (x, z, itemId, start time,
			// flags, secondaryItemId, state) and cells are joined by ';', so both the values and
			// the board's cell order must match exactly.
			cells.add(c.x + "," + c.z + "," + c.itemId + "," + c.getStartTime() + "," + c.flags + "," + c.secondaryItemId + "," + c.state);
		}
		assertEquals(server.serializedCells(), String.join(";", cells));

		// At home the visit menu's watering button is hidden; storage and market take a finger.
		MainScreenJobs.closeDailyBonus(h);
		assertFalse("the visit menu's watering button shows at home", h.activity.findViewById(R.id.watering_button).isShown());
		GameHarness.tap(h.activity.getContentView().findViewById(R.id.storage_button));
		assertEquals("StorageActivity", MainScreenJobs.startedPage());
		GameHarness.tap(h.activity.getContentView().findViewById(R.id.market_button));
		assertTrue(h.activity.marketTabVisible());
		h.stop();
	}

	private static String text(GameHarness h, int id) {
		return ((TextView) h.activity.findViewById(id)).getText().toString();
	}
}
