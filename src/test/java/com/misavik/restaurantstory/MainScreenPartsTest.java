package com.misavik.restaurantstory;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.activity.ConstructableActivity;
import com.belratix.dolphin.activity.PartRequestActivity;
import com.belratix.dolphin.drive.geometry.Vertex;


import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Parts for a building: a placed Fountain waits for its parts (ConstructableActivity); asking neighbors for one
 *  (PartRequestActivity) sends the request to the server. */
public class MainScreenPartsTest extends MainScreenJobs {
	/** Only the daily bonus follows the login (its dialog ad set aside), and the player closes it: until then it
	 *  covers the HUD. */
	@Override
	public void start() throws Exception {
		GameHarness.useData(MainScreenJobs::withoutLoginAd);
		super.start();
		closeDailyBonus(h);
	}

	@Test
	public void askNeighborsForAPart() throws Exception {
		// A Fountain from the market tabs' decorations waits for its parts once placed.
		GameHarness.tap(h.activity.findViewById(R.id.market_button));
		GameHarness.tap(h.activity.marketTabView.findViewById(R.id.button3));
		MarketTabsTest.tapItem(h, "Fountains");
		// Places the chosen Fountain on tile (3, 3).
		tapTwice(3, 3);
		// Waits up to 5 s for the placed cell.
		h.runUntil(() -> Board.currentBoard().getCell(Vertex.make(3, 0, 3)) != null, 5000);
		Cell fountain = Board.currentBoard().getCell(Vertex.make(3, 0, 3));
		assertTrue(fountain.isUnderConstruction());
		GameHarness.tap(h.activity.marketTabView.findViewById(R.id.button10)); // the panel's close

		// Tapping it twice (select, confirm) opens its parts page.
		h.tapCell(fountain);
		// The first tap selects the fountain; the second confirms and opens its page.
		h.tapCell(fountain);
		ConstructableActivity building = h.opened();
		// Each part shows its name, collected / needed, its ask button and a count. The Basin
		// needs 2 and the Spout 1.
		assertEquals("Collect all the parts to build Fountain.|Fountain Basin|0 / 2|Ask friends|2|Fountain Spout|0 / 1|Ask friends|1|5|Build|",
				texts(building.findViewById(android.R.id.content)));
		GameHarness.tap(building.findViewById(R.id.ask_friends_button));
		PartRequestActivity request = h.opened();
		View page = request.findViewById(android.R.id.content);
		// Only the start is pinned. Each friend shows as level then name, in list order.
		assertTrue(texts(page), texts(page).startsWith("You need Fountain Basin.|Ask your friends!|Level 6|Sam|Level 3|Alex|"));

		// Sending with nobody chosen is refused; with Sam chosen the request reaches the server.
		GameHarness.tap(request.findViewById(R.id.send_button));
		assertEquals("You must select a friend first.|", texts(overlay(MessageDialogView.class)));
		GameHarness.tap(overlay(MessageDialogView.class).findViewById(R.id.main_button));
		// view() returns the first check button depth first, which belongs to the first friend
		// listed.
		GameHarness.tap(view(page, R.id.check_button, View.class)); // Sam's
		GameHarness.tap(request.findViewById(R.id.send_button));
		GameServer.State server = h.server.state();
		// The request is sent asynchronously, so this waits up to 10 s.
		h.runUntil(() -> !server.partRequestsSent.isEmpty(), 10000);
		// 4401 is the Fountain Basin, the part the page asked for. "2002" is the chosen friend's
		// id.
		assertEquals(4401, server.partRequestsSent.get(0).getInt("partId"));
		assertEquals("[\"2002\"]", server.partRequestsSent.get(0).getJSONArray("friendsIds").toString());
	}
}
